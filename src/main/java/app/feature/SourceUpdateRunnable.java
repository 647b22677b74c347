/*
 * Posted by SourceDelayRunnable; on the host's handler thread it calls
 * HierarchyFragment.advanceFrame on the host it reaches through both source links.
 */
package app.feature;

public class SourceUpdateRunnable implements Runnable {
    
    public final SourceDelayRunnable source;
    
    public SourceUpdateRunnable(final SourceDelayRunnable sourceUpdateRunnable) {
        this.source = sourceUpdateRunnable;
    }
    
    @Override
    public void run() {
        HierarchyFragment.advanceFrame(this.source.source.host);
    }
}
