/*
 * Defines the Binder contract for a printer service, with a client-side proxy and a server-side
 * stub that must agree call by call. The proxy turns each method into a synchronous transaction:
 * it writes the interface token, then the arguments, then a numeric code. The stub's onTransact
 * reads the same code, checks the token, reads the arguments in the same order and calls the
 * abstract method. Codes 1 to 7 map in order to init, getStatus, setGray, feedPaper, printBitmap,
 * registerListener and unregisterListener. Changing a code, the descriptor string or the order of
 * arguments on one side only breaks every call.
 */
package cn.com.vellatro.ipc;

import android.graphics.Bitmap;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * 打印服务
 */
public interface IPrinter extends IInterface {
    /**
     * Server-side base class: a service subclasses it, implements the seven methods and returns it
     * as its binder; onTransact turns incoming transactions back into those method calls.
     */
    abstract class PrinterStub extends Binder implements IPrinter {
        /**
         * Returns null for a null binder. If the binder holds a local object that implements
         * IPrinter, it returns that object directly. Otherwise it wraps the binder in a proxy that
         * marshals every call.
         */
        public static IPrinter asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            // The descriptor must match the token the proxy writes and the one onTransact
            // enforces, character for character.
            IInterface iin = binder.queryLocalInterface("cn.com.vellatro.printerservice.IPrinter");
            if (iin != null && iin instanceof IPrinter) {
                return (IPrinter) iin;
            } else {
                return new PrinterProxy(binder);
            }
        }

        private static class PrinterProxy implements IPrinter {
            private IBinder binder;

            PrinterProxy(IBinder binder) {
                this.binder = binder;
            }

            @Override
            public IBinder asBinder() {
                return binder;
            }

            @Override
            public void init() throws RemoteException {
                // Parcels come from a shared pool, so both must be returned with recycle once the
                // call ends.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    // The token goes first so that enforceInterface on the receiving side can
                    // check it before any argument is read.
                    data.writeInterfaceToken("cn.com.vellatro.printerservice.IPrinter");
                    // Flags of 0 make this a two-way call, so it blocks until the service has run
                    // case 1 of onTransact and filled the reply.
                    binder.transact(1, data, reply, 0);
                    // Consumes the marker that writeNoException puts in the reply, or rethrows the
                    // exception the remote side wrote in its place.
                    reply.readException();
                } finally {
                    // The finally block returns both parcels to the pool even when transact or
                    // readException throws.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void getStatus() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("cn.com.vellatro.printerservice.IPrinter");
                    binder.transact(2, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void setGray(byte gray) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("cn.com.vellatro.printerservice.IPrinter");
                    // Written as a single byte, so case 3 must read it with readByte and nothing
                    // else.
                    data.writeByte(gray);
                    binder.transact(3, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void feedPaper(int lines) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("cn.com.vellatro.printerservice.IPrinter");
                    data.writeInt(lines);
                    binder.transact(4, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void printBitmap(Bitmap bitmap) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("cn.com.vellatro.printerservice.IPrinter");
                    // A presence flag comes before the bitmap: 1 followed by the bitmap data, or 0
                    // alone for null; case 5 reads this int first to decide whether a bitmap
                    // follows.
                    if (bitmap != null) {
                        data.writeInt(1);
                        bitmap.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    binder.transact(5, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void registerListener(IPrinterListener listener) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("cn.com.vellatro.printerservice.IPrinter");
                    // The listener travels as its binder, so the service can call back into this
                    // process; a null listener is sent as a null binder.
                    data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    binder.transact(6, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void unregisterListener(IPrinterListener listener) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("cn.com.vellatro.printerservice.IPrinter");
                    data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    binder.transact(7, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }

        /**
         * Entry point for incoming transactions. Each case must read exactly what the matching
         * proxy method wrote, in the same order.
         */
        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // Answers the framework's descriptor query with the same string the proxy uses as
                // its token.
                case INTERFACE_TRANSACTION: {
                    reply.writeString("cn.com.vellatro.printerservice.IPrinter");
                    return true;
                }
                case 1: {
                    // Rejects the call when the token at the start of the parcel differs from this
                    // descriptor, before any argument is read.
                    data.enforceInterface("cn.com.vellatro.printerservice.IPrinter");
                    init();
                    // Writes the no-exception marker that the proxy's readException expects at the
                    // start of the reply.
                    reply.writeNoException();
                    return true;
                }
                case 2: {
                    data.enforceInterface("cn.com.vellatro.printerservice.IPrinter");
                    getStatus();
                    reply.writeNoException();
                    return true;
                }
                case 3: {
                    data.enforceInterface("cn.com.vellatro.printerservice.IPrinter");
                    setGray(data.readByte());
                    reply.writeNoException();
                    return true;
                }
                case 4: {
                    data.enforceInterface("cn.com.vellatro.printerservice.IPrinter");
                    feedPaper(data.readInt());
                    reply.writeNoException();
                    return true;
                }
                case 5: {
                    data.enforceInterface("cn.com.vellatro.printerservice.IPrinter");
                    Bitmap bitmap = null;
                    // Mirrors the presence flag the proxy wrote: a value of 0 means null was sent
                    // and no bitmap data follows.
                    if (data.readInt() != 0) {
                        bitmap = Bitmap.CREATOR.createFromParcel(data);
                    }
                    printBitmap(bitmap);
                    reply.writeNoException();
                    return true;
                }
                case 6: {
                    data.enforceInterface("cn.com.vellatro.printerservice.IPrinter");
                    // Rewraps the received binder as a listener. A listener from the same process
                    // comes back as itself, one from another process becomes a proxy, and a null
                    // binder gives null.
                    IPrinterListener listener = IPrinterListener.IPrinterListenerStub.asInterface(data.readStrongBinder());
                    registerListener(listener);
                    reply.writeNoException();
                    return true;
                }
                case 7: {
                    data.enforceInterface("cn.com.vellatro.printerservice.IPrinter");
                    IPrinterListener listener = IPrinterListener.IPrinterListenerStub.asInterface(data.readStrongBinder());
                    unregisterListener(listener);
                    reply.writeNoException();
                    return true;
                }

            }
            // Any code not handled above goes to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }
    }

    /**
     * 初始化打印机
     */
    void init() throws RemoteException;

    /**
     * 获取打印机状态
     */
    void getStatus() throws RemoteException;

    /**
     * 设置打印灰度
     *
     * @param value 灰度
     */
    void setGray(byte value) throws RemoteException;

    /**
     * 走纸
     *
     * @param value 走纸量
     */
    void feedPaper(int value) throws RemoteException;

    /**
     * 打印图片
     *
     * @param image 图片
     */
    void printBitmap(Bitmap image) throws RemoteException;

    /**
     * 注册监听器
     *
     * @param listener 监听器
     */
    void registerListener(IPrinterListener listener) throws RemoteException;

    /**
     * 反注册监听器
     *
     * @param listener 监听器
     */
    void unregisterListener(IPrinterListener listener) throws RemoteException;
}
