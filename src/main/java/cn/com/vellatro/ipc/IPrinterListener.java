/*
 * Defines the Binder callback contract through which the printer service reports events back to
 * its client. The client hosts the stub, for example DefaultDriver's printListener, and the
 * service calls it through the proxy. Codes 1 to 3 map to onPrintStart, onPrintFinish and
 * onPrintResponse. onPrintResponse carries an int followed by two strings, written and read in
 * that order.
 */
package cn.com.vellatro.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * 打印事件监听器
 */
public interface IPrinterListener extends IInterface {
    /**
     * Base class for the client's listener object. Its binder is what registerListener sends to
     * the service, and onTransact dispatches the service's callbacks to the three methods.
     */
    abstract class IPrinterListenerStub extends Binder implements IPrinterListener {
        public IPrinterListenerStub() {
            // Attaching itself under the descriptor makes queryLocalInterface return this object,
            // so asInterface in the same process returns it without a proxy.
            this.attachInterface(this, "cn.com.vellatro.printerservice.IPrinterListener");
        }

        /**
         * Returns null for a null binder, the local listener when one is attached under this
         * descriptor, or otherwise a proxy that marshals each callback.
         */
        public static IPrinterListener asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface iin = binder.queryLocalInterface("cn.com.vellatro.printerservice.IPrinterListener");
            if (iin != null && iin instanceof IPrinterListener) {
                return (IPrinterListener) iin;
            } else {
                return new IPrinterListenerProxy(binder);
            }
        }

        /**
         * The stub is its own binder; writeStrongBinder in IPrinter's proxy sends this object.
         */
        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * Used on the side that raises events: each callback becomes a blocking transaction to the
         * listener's process.
         */
        private static class IPrinterListenerProxy implements IPrinterListener {
            private IBinder binder;

            IPrinterListenerProxy(IBinder binder) {
                this.binder = binder;
            }

            @Override
            public IBinder asBinder() {
                return binder;
            }

            @Override
            public void onPrintStart() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("cn.com.vellatro.printerservice.IPrinterListener");
                    binder.transact(1, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onPrintFinish() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("cn.com.vellatro.printerservice.IPrinterListener");
                    binder.transact(2, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onPrintResponse(int type, String status, String msg) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("cn.com.vellatro.printerservice.IPrinterListener");
                    // The argument order int, string, string must match the reads in case 3.
                    data.writeInt(type);
                    data.writeString(status);
                    data.writeString(msg);
                    // With flags of 0 the caller waits until the listener's onPrintResponse has
                    // returned in the other process.
                    binder.transact(3, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString("cn.com.vellatro.printerservice.IPrinterListener");
                    return true;
                }
                case 1: {
                    data.enforceInterface("cn.com.vellatro.printerservice.IPrinterListener");
                    onPrintStart();
                    reply.writeNoException();
                    return true;
                }
                case 2: {
                    data.enforceInterface("cn.com.vellatro.printerservice.IPrinterListener");
                    onPrintFinish();
                    reply.writeNoException();
                    return true;
                }
                case 3: {
                    data.enforceInterface("cn.com.vellatro.printerservice.IPrinterListener");
                    // Reads in the order the proxy wrote; either string may be null if null was
                    // sent.
                    int type = data.readInt();
                    String status = data.readString();
                    String msg = data.readString();
                    onPrintResponse(type, status, msg);
                    reply.writeNoException();
                    return true;
                }
            }
            // Codes other than 1 to 3 and the descriptor query fall through to Binder's default
            // handling.
            return super.onTransact(code, data, reply, flags);
        }
    }


    /**
     * 打印启动
     */
    void onPrintStart() throws RemoteException;

    /**
     * 打印结束
     */
    void onPrintFinish() throws RemoteException;

    /**
     * 打印机状态发生变化
     *
     * @param type    事件类型,1.初始化2.获取状态
     * @param code    状态码
     * @param message 提示信息
     */
    void onPrintResponse(int type, String code, String message) throws RemoteException;
}
