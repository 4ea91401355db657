package unnamed;

/**
 * Keeps the history log files of ProxyLogger current: creates the log directories when made and
 * again after each midnight, so the online log moves on to the next period's file.
 */
final class LoggerThread extends Thread {

    LoggerThread(String name) {
        super(name);
        setDaemon(true);
        ProxyLogger.createLogDirectories();
    }

    @Override
    public final void run() {
        while (true) {
            java.util.Calendar next = java.util.Calendar.getInstance();
            next.add(java.util.Calendar.DAY_OF_MONTH, 1);
            next.set(java.util.Calendar.HOUR_OF_DAY, 0);
            next.set(java.util.Calendar.MINUTE, 0);
            next.set(java.util.Calendar.SECOND, 1);
            try {
                Thread.sleep(Math.max(1000L, next.getTimeInMillis() - System.currentTimeMillis()));
            } catch (InterruptedException e) {
                return;
            }
            ProxyLogger.createLogDirectories();
        }
    }
}
