/*
 * With no setters, isMoney stays 0 and misc2 stays null unless set by reflection.
 */
package gr.valrorio.playhouse.Models;

/** One entry of "itemsleft": what the member still needs for a gift, in misc2. */
public class GiftStatus {
    private int isMoney;
    private String misc2;

    public int getIsMoney() {
        return isMoney;
    }

    public String getMisc2() {
        return misc2;
    }
}
