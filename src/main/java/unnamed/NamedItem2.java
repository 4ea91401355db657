package unnamed;

public final class NamedItem2 extends ChoiceOption
{
    private String text;

    public NamedItem2(int code, String text)
    {
        super(code);
        this.text = text;
    }

    /**
     * Lists show the given text rather than the numeric code passed to the superclass.
     */
    @Override
    public final String toString()
    {
        return text;
    }
}
