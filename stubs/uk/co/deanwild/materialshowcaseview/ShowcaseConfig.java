/*
 * Stand-in for ShowcaseConfig of the MaterialShowcaseView library, which no registry here serves:
 * only the delay before each item, the one setting this app makes.
 */
package uk.co.deanwild.materialshowcaseview;

public class ShowcaseConfig {

    private long delay;

    public void setDelay(long delay) {
        this.delay = delay;
    }

    public long getDelay() {
        return delay;
    }
}
