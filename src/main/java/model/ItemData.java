package model;

/** A tappable item handed to ItemActionHandler: the link it opens. */
public class ItemData {

    private final String link;

    public ItemData(String link) {
        this.link = link;
    }

    public String getLink() {
        return link;
    }
}
