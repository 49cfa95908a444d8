package unnamed;

public abstract class CodecException extends Exception {
    public static final int CODE_OK;
    public CodecException(String str) {
        super(str);
    }

    static {
        CODE_OK = 0;
    }
}
