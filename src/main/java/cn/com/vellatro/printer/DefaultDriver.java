/*
 * Drives the printer through a separate Android service bound by explicit component name. init
 * starts the bind and, 2 seconds later, sends init if the service is connected by then. If it is
 * not, init is marked pending, and onServiceConnected sends it once the connection arrives. On
 * connection the binder is wrapped, linked to a death recipient and given printListener, whose
 * callbacks are reposted to the main thread and forwarded to the OnPrinterListener. setGray,
 * feedPaper and printBitmap do nothing while the service is not connected, and exit unregisters
 * the listener and unbinds.
 */
package cn.com.vellatro.printer;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;

import cn.com.vellatro.ipc.IPrinter;
import cn.com.vellatro.ipc.IPrinterListener;
import cn.com.vellatro.libs.util.LogUtil;

/**
 * 标准打印
 */
class DefaultDriver extends PrinterDriver {
    /**
     * Used both to bind and to unbind; SmitPrinter passes its application context.
     */
    private Context context;
    /**
     * Null until onServiceConnected has run, and null again after onServiceDisconnected.
     */
    private IPrinter printerService;
    /**
     * Set by initRunnable when the service has not connected within the delay; onServiceConnected
     * sends init and clears it.
     */
    private boolean initPending = false;
    /**
     * Holds the result of bindService and guards exit, so unbindService is called only after a
     * bind that was accepted.
     */
    private boolean serviceBound = false;

    public DefaultDriver(Context context) {
        this.context = context;
    }

    /**
     * 初始化打印
     */
    @Override
    public void init() {
        if (listener != null) {
            listener.onLogInfo("SmitPrint:init");
        }
        bindPrinterService();
        // The bind completes asynchronously. If the service connects at 500 ms, the runnable at
        // 2000 ms sends init itself; if it connects at 3000 ms, the runnable only sets initPending
        // and onServiceConnected sends init.
        handler.postDelayed(initRunnable, 2000);
    }

    /**
     * Bound to the looper of the constructing thread, so the driver must be created on a thread
     * that has a Looper.
     */
    private Handler handler = new Handler(Looper.myLooper());
    private Runnable initRunnable = new Runnable() {
        @Override
        public void run() {
            if (printerService == null) {
                initPending = true;
            } else {
                sendInit();
            }
        }
    };

    /**
     * Callers must have checked that printerService is not null; the outcome of init reaches the
     * app later through printListener.onPrintResponse.
     */
    private void sendInit() {
        if (listener != null) {
            listener.onLogInfo("SmitPrint:doInit");
        }
        try {
            printerService.init();
        } catch (RemoteException e) {
            e.printStackTrace();
            if (listener != null) {
                listener.onLogInfo("SmitPrint:" + e.toString());
            }
        }
    }

    /**
     * 获取打印机状态，结果通过监听器回调
     */
    @Override
    public void getStatus() {
        try {
            printerService.getStatus();
        } catch (RemoteException e) {
            e.printStackTrace();
            if (listener != null) {
                listener.onLogInfo("SmitPrint:" + e.toString());
            }
        }
    }

    /**
     * 设置打印灰度
     *
     * @param value 灰度值
     */
    @Override
    public void setGray(byte value) {
        if (printerService == null) {
            return;
        }
        try {
            printerService.setGray(value);
        } catch (RemoteException e) {
            e.printStackTrace();
            if (listener != null) {
                listener.onLogInfo("SmitPrint:" + e.toString());
            }
        }
    }

    /**
     * 打印机走纸
     *
     * @param value 走纸量
     */
    @Override
    public void feedPaper(int value) {
        if (printerService == null) {
            return;
        }
        try {
            printerService.feedPaper(value);
        } catch (RemoteException e) {
            e.printStackTrace();
            if (listener != null) {
                listener.onLogInfo("SmitPrint:" + e.toString());
            }
        }
    }

    @Override
    void exit() {
        // Unbinding a connection that was never bound throws IllegalArgumentException, hence the
        // check on serviceBound.
        if (serviceBound) {
            if (printerService != null) {
                try {
                    // The listener is unregistered while the binding, and so the binder, is still
                    // held.
                    printerService.unregisterListener(printListener);
                } catch (RemoteException e1) {
                    e1.printStackTrace();
                }
            }
            context.unbindService(connection);
            serviceBound = false;
        }
    }

    /**
     * May be null; every use checks it first.
     */
    private SmitPrinter.OnPrinterListener listener;

    @Override
    public void setListener(SmitPrinter.OnPrinterListener listener) {
        this.listener = listener;
    }

    @Override
    public void printBitmap(Bitmap bitmap) {
        if (printerService == null) {
            return;
        }
        try {
            printerService.printBitmap(bitmap);
            // After the bitmap is sent, paper is fed by the default amount, 56 unless changed with
            // setPaperFeed; a value of 0 or less skips the feed.
            if (getPaperFeed() > 0) {
                // feedPaper repeats the null check and catches its own RemoteException.
                feedPaper(getPaperFeed());
            }
        } catch (RemoteException e) {
            e.printStackTrace();
            if (listener != null) {
                listener.onLogInfo("SmitPrint:" + e.toString());
            }
        }
    }

    /**
     * 打印结果监听
     */
    private IPrinterListener.IPrinterListenerStub printListener = new IPrinterListener.IPrinterListenerStub() {
        // Calls from another process arrive on a binder thread, so each callback posts to the main
        // thread before touching the app's listener.
        @Override
        public void onPrintStart() {
            runOnMain(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onPrintStart();
                    }
                }
            });
        }

        @Override
        public void onPrintFinish() {
            runOnMain(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onPrintFinish();
                    }
                }
            });
        }

        @Override
        public void onPrintResponse(final int type, final String status, final String msg) {
            // The three values reach onResponse unchanged, after a log line is sent through
            // onLogInfo.
            runOnMain(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onLogInfo("SmitPrint:" + "type:" + type + ",status:" + status + ",msg:" + msg);
                        listener.onResponse(type, status, msg);
                    }
                }
            });
        }
    };

    /**
     * 请求绑定打印服务
     */
    private void bindPrinterService() {
        Intent intent = new Intent();
        // The explicit component targets one package and class; if it cannot be bound, bindService
        // returns false and serviceBound stays false.
        intent.setComponent(new ComponentName("smit.sdk.service", "smit.sdk.service.printer.PrinterService"));
        serviceBound = context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Runs when the service's process dies. It unlinks itself and notifies the app, while
     * printerService is cleared only in onServiceDisconnected.
     */
    private IBinder.DeathRecipient deathRecipient = new IBinder.DeathRecipient() {
        @Override
        public void binderDied() {
            if (listener != null) {
                listener.onLogInfo("SmitPrint:binderDied");
            }
            if (printerService != null) {
                printerService.asBinder().unlinkToDeath(deathRecipient, 0);
            }
            if (listener != null) {
                listener.onServiceDeath();
            }
        }
    };
    /**
     * 打印服务连接回调
     */
    private ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            // For a service in another process this yields a proxy over iBinder.
            printerService = IPrinter.PrinterStub.asInterface(iBinder);
            try {
                // Throws RemoteException when the binder has already died, which is logged here
                // and not retried.
                iBinder.linkToDeath(deathRecipient, 0);
            } catch (RemoteException e) {
                e.printStackTrace();
                if (listener != null) {
                    listener.onLogInfo("SmitPrint:" + e.toString());
                }
            }

            LogUtil.i("DefaultDriver", "onServiceConnected");
            if (listener != null) {
                listener.onLogInfo("SmitPrint:onServiceConnected");
            }

            try {
                // The listener is registered before any pending init is sent, so it is already in
                // place when init is issued.
                printerService.registerListener(printListener);
            } catch (RemoteException e1) {
                e1.printStackTrace();
                if (listener != null) {
                    listener.onLogInfo("SmitPrint:" + e1.toString());
                }
            }
            if (initPending) {
                sendInit();
                initPending = false;
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            // Later commands return early until the service connects again, since exit alone
            // unbinds.
            printerService = null;
            if (listener != null) {
                listener.onLogInfo("SmitPrint:onServiceDisconnected");
            }
            LogUtil.i("DefaultDriver", "onServiceDisconnected");
        }
    };
}
