package media.music.audio.mp3.player.model;

/**
 * A named list entry with an id and an image: a Billboard chart, or a country (id = ISO code,
 * image = flag) that can be the selected one.
 */
public class BillboardChart
{
    private final String name;
    private final String id;
    private final int imageResource;
    /**
     * The only mutable field; the three-argument constructor leaves it false.
     */
    private boolean selected;

    public BillboardChart (String name, String id, int imageResource)
    {
        this (name, id, imageResource, false);
    }

    /**
     * Values are stored as given; none are checked for null.
     */
    public BillboardChart (String name, String id, int imageResource, boolean selected)
    {
        this.name = name;
        this.id = id;
        this.imageResource = imageResource;
        this.selected = selected;
    }

    public String getName ()
    {
        return name;
    }

    public String getId ()
    {
        return id;
    }

    public int getImageResource ()
    {
        return imageResource;
    }

    public boolean isSelected ()
    {
        return selected;
    }

    public void setSelected (boolean selected)
    {
        this.selected = selected;
    }
}
