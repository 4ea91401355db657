/*
 * Pairs a choice code with display text, which toString returns for rendering.
 */
package unnamed;

public final class TextChoiceOption extends ChoiceOption
{
    private String text;

    public TextChoiceOption(int code, String text)
    {
        super(code);
        this.text = text;
    }

    @Override
    public final String toString()
    {
        return text;
    }
}
