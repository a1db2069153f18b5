/*
 * Converts between item indexes and half indexes for page spreads; mapping back to items asks the
 * PageSpreads host for its odd-page flag and page count.
 */
package melnevex.lib.ui.library;

import melnevex.lib.ui.custom.PageSpreads;

public class ItemIndexCalculator {
    private PageSpreads host;

    public ItemIndexCalculator(PageSpreads parent) {
        host = parent;
    }

    public int calcHalfIndex(boolean left, int index, boolean odd) {
        if (odd)
            return index / 2;

        // Rounds up: index 5 gives 2 + 1 = 3 here, while the odd path above gives 5 / 2 = 2.
        int mod = index % 2;
        int half = index / 2;
        return half + mod;
    }

    public int calcItemIndex(boolean last, int hindex, boolean hleft, boolean odd) {
        int itemIndex;
        // With odd pages the last half always maps to the final page
        if (odd && host.hasOddPages()) {
            if (last) {
                itemIndex = host.getPageCount() - 1;
            } else {
                int half = hindex * 2;
                itemIndex = hleft ? half : half + 1;
            }
        } else {
            int half = hindex * 2;
            // Without odd pages, a half index maps to the pair ending at twice its value: hindex 3
            // gives item 5 on the left, 6 on the right.
            itemIndex = hleft ? half - 1 : half;
        }
        return itemIndex;
    }


}
