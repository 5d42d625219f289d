package media.music.audio.mp3.player.model;

/**
 * A genre from categories.json; its name is the search term.
 */
public class Category
{
    private final String name;
    private final String id;

    /**
     * Both values are kept as given; neither is checked for null.
     */
    public Category (String name, String id)
    {
        this.name = name;
        this.id = id;
    }

    public String getName ()
    {
        return name;
    }
}
