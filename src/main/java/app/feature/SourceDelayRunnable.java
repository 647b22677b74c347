/*
 * Started on a new thread by HostReplayClickListener; it waits 10 ms, then posts
 * SourceUpdateRunnable to the host's mHandler so the frame advances on that handler's thread.
 */
package app.feature;

import android.os.SystemClock;

public class SourceDelayRunnable implements Runnable {
    
    public final HostReplayClickListener source;
    
    public SourceDelayRunnable(final HostReplayClickListener onClickListener) {
        this.source = onClickListener;
    }
    
    @Override
    public void run() {
        SystemClock.sleep(10L);
        this.source.host.mHandler.post(new SourceUpdateRunnable(this));
    }

}
