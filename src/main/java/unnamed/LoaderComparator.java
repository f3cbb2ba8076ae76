package unnamed;

import java.util.Comparator;

/**
 * eCPM 高的排在前面
 */
public class LoaderComparator implements Comparator<AdLoaderItem> {

    @Override
    public int compare(AdLoaderItem first, AdLoaderItem second) {
        // The arguments are swapped to give descending order: first 3.0 against second 9.5 gives
        // 1, so the 9.5 entry sorts first.
        return Double.compare(second.loader.getEcpm(), first.loader.getEcpm());
    }
}
