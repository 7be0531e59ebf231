/*
 * Pairs a URL with its CSS form url(...), using the address CssUrlUtil.extractUrl finds in the
 * text or else the text itself, quoted when it contains a space: "a b.png" becomes url("a b.png").
 */
package app.editor;

public final class CssUrl {   
    private final String url;
    private final String cssValue;
    
    public CssUrl(String url) { 
        this.url = url;
        
        String value;
        if ((value = CssUrlUtil.extractUrl(this.url)) == null) value = url;
        if (value.indexOf(' ') >= 0) value = new StringBuilder("\"").append(value).append('"').toString();
        this.cssValue = new StringBuilder("url(").append(value).append(')').toString();
    }
    
    public final String getUrl() { return url; }
    @Override
    public final String toString() { return cssValue; }
}
