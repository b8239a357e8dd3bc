/**
 * An XmlParseException whose message is tagged with the lexer's current line and column.
 */
public final class ParserLocationException extends XmlParseException {

    public ParserLocationException(XmlLexer parser, String message, Exception cause) {

        super(message, cause, parser.line, parser.column);
    }
}
