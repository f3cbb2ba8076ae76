/*
 * Sortable pool entry whose ties are broken by a process-wide creation counter.
 */
package unnamed;

import com.xiang.yun.major.adcore.ad.loader.AdLoader;

import java.util.concurrent.atomic.AtomicLong;

/**
 * 有序集合中的一条 Loader：eCPM 高的在前，eCPM 相同时先创建的在前
 */
public class LoaderEntry extends AdLoaderItem implements Comparable<LoaderEntry> {

    private static final AtomicLong COUNTER = new AtomicLong();
    private static final LoaderComparator COMPARATOR = new LoaderComparator();
    /**
     * Taken once at construction, so two distinct entries never compare equal, and a sorted set
     * keeps both entries that share an eCPM. Example: e1(5.0, order 0), e2(5.0, order 1) and
     * e3(7.0, order 2) sort as e3, e1, e2.
     */
    private final long order = COUNTER.getAndIncrement();

    public LoaderEntry(AdLoader loader) {
        super(loader);
    }

    @Override
    public int compareTo(LoaderEntry other) {
        int result = COMPARATOR.compare(this, other);
        return result != 0 ? result : Long.compare(order, other.order);
    }
}
