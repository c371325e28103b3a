package unnamed;

public final class TextMessage extends Payload {
    public final String text;

    public TextMessage(String text, String str) {
        super(ContentType.TEXT);
        this.text = text;
    }


    @Override
    public String getDisplayText() {
        return this.text;
    }
}
