package unnamed;

/**
 * A symbolic link in a directory listing, with the path it points to.
 */
public final class AliasedItem extends NamedItem {
    public String target;

    public AliasedItem(String name, String target) {
        super(name);
        this.target = target;
        this.position = -1;
    }
}
