/*
 * Sorts the codes of a new magazine list into those already in an old list and those not, matching
 * by magazine code. Results accumulate across compare calls, because neither list is ever cleared.
 */
package melnevex.lib.download;

import java.util.ArrayList;
import java.util.List;

import melnevex.lib.data.MagazineInfo;

public class MagazineDiffer {

    private List<String> sameCodes;
    private List<String> newCodes;

    public MagazineDiffer() {
        sameCodes = new ArrayList<String>();
        newCodes = new ArrayList<String>();
    }

    public void compare(List<MagazineInfo> oldList, List<MagazineInfo> newList) {
        int oldSize = oldList.size();
        int newSize = newList.size();
        for (int i = 0; i < newSize; i++) {
            MagazineInfo info = newList.get(i);
            boolean isNew = true;
            for (int j = 0; j < oldSize; j++) {
                MagazineInfo jj = oldList.get(j);
                // One linear scan per new item, so the cost is old size times new size, and codes
                // found only in the old list are never reported. Example: old A,B and new B,C give
                // same [B] and new [C].
                if (info.getMagazineCode().equals(jj.getMagazineCode())) {
                    isNew = false;
                    sameCodes.add(info.getMagazineCode());
                    break;
                }
            }
            if (isNew) {
                newCodes.add(info.getMagazineCode());
            }
        }
    }

    public List<String> getNewCodes() {
        return newCodes;
    }

    public List<String> getSameCodes() {
        return sameCodes;
    }

}
