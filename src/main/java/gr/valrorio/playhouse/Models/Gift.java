/*
 * Has getters only and no setters, so both fields stay null unless set by reflection.
 */
package gr.valrorio.playhouse.Models;

/** A gift the member has won; ammount is null for a product rather than money. */
public class Gift {
    private String productName;
    private Double ammount;

    public String getProductName() {
        return productName;
    }

    public Double getAmmount() {
        return ammount;
    }
}
