package ch.beldador.compos.input;

/**
 * Ein Segment des {@link IbanPanel}s.
 */
class IbanSegment extends TextField
{
    private static final long serialVersionUID = 1L;

    /** Art der Eingabe: 2 = Buchstaben werden gross geschrieben. */
    private byte kind = 0;

    void setKind(byte kind)
    {
        this.kind = kind;
    }

    @Override
    protected String convertInput(String text)
    {
        return kind == 2 ? text.toUpperCase() : text;
    }
}
