/*
 * Builds the CSS style sheets and the HTML pages the program serves itself: error pages, main,
 * list, link and help pages, browser setup help for HTTP and HTTPS, and small fragments such as an
 * info table. Most page builders follow one skeleton. A fixed doctype and no-cache meta head comes
 * first, then appendHead writes the title, stylesheet links, favicon and header and opens main.
 * The caller writes the body and "</main>", and appendFooter ends with the footer, body and html.
 * Styles and links read settings through the shared theme object, and visible text comes from
 * Messages by numeric id. Callers get finished Strings, or a StringBuilder from createPageStart or
 * createValidatorStart that they must complete themselves.
 */
package unnamed;

import java.text.FieldPosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.StringTokenizer;

public final class HtmlUtil {

    /**
     * Settings object captured once, at class load, from Config2.instance. Every style and link
     * builder reads font size, paths, host, version and mail address through this reference, so a
     * later reassignment of Config2.instance is not seen here.
     */
    private static final Config2 theme;

    static {
        theme = Config2.instance;
    }

    /**
     * Pages set in place of the generated ones; while one is null, the generated page is sent.
     */
    static String override, closedPage, notImplementedPage, unavailablePage, proxyAuthPage, serverErrorPage, notFoundPage,
        validatorPage, searchPage, historyPage, mirrorPage, updatePage;

    /**
     * Writes the opening rules that most sheets share: body margins, font family and size, then
     * resets for p, img, form, links and table cells. fontsize is inserted verbatim, so it must
     * carry its unit. A line-height of 1.5 is added only for em sizes: "1em" gets it, while a
     * pixel size built from theme.fontSize, such as "13px", does not.
     */
    private static void appendBaseStyle(StringBuilder css, String fontsize) {
        css.append("body{margin:0;padding:0;font-family:Roboto,Verdana,sans-serif;font-size:").append(fontsize).append(';');
        if (fontsize.endsWith("em")) {
            css.append("line-height:1.5;");
        }
        css.append("}p{margin:0;padding:0}img{border:0}form{margin:0;padding:0}a{text-decoration:none}table,tr,th,td{margin:0;padding:0;vertical-align:middle;white-space:nowrap;border:none 0 #000;font-style:normal;font-weight:normal}");
    }

    /**
     * Appends the full sheet to a caller's builder instead of returning a String as the
     * get...Style methods do. The base rules come first, so main-section rules with equal
     * specificity that follow them win. The footer block is written last.
     */
    public static final void appendStyles(StringBuilder css) {
        appendBaseStyle(css, "1em");
        // Links in main use dark red tones, and the header is a dark red bar whose floating h1
        // link shows an inline SVG before its text: white normally, Gold on hover or focus. The h2
        // carries the page heading, styled larger. The "\n" between rule groups only breaks lines
        // in the output. The s and u elements, and the i classes doc, css, com, script and error,
        // are recoloured as plain inline text markers rather than strike or underline styles,
        // except for the .s variants, which strike through.
        css.append("main a:link {color:#900}main a:visited{color:#720}main a:hover{color:#000}main a:active{color:#900}"
            + "table{margin:0;padding:0;text-align:left;vertical-align:top}"
            + "tr{margin:0;padding:0;text-align:left;vertical-align:top}"
            + "th{margin:0;padding:5px 10px 5px 0;text-align:left;vertical-align:top}"
            + "td{margin:0;padding:5px 10px 5px 0;text-align:left;vertical-align:top}"
            + "td.backgroundRed{margin:0;padding:0;text-align:left;vertical-align:top}\n"

            + "header{margin:0;padding:0;background:#900}"
            + "header h1,header h2{margin:0;color:#fff;vertical-align:middle}"
            + "header h1{font-size:1em;float:right;padding:.9em}"
            + "header h2{font-size:1.4em;padding:.5em}"
            + "header h1 a:before{vertical-align:-5px}"
            + "header h1 a:before{content:url(\"data:image/svg+xml,%3csvg xmlns='http://www.w3.org/2000/svg' width='22' height='22'%3e%3cpath fill='white' d='M0 0h12v10H8V4H6v6H4V4H2v6H0zM0 12h12v10H8v-6H6v6H4v-6H2v6H0zM16 0h6v22h-8v-2h6v-8h-6v-2h4V2h-2z'/%3e%3c/svg%3e\")\" \""
            +   "}header h1 a:hover:before,header h1 a:focus:before"
            +   "{content:url(\"data:image/svg+xml,%3csvg xmlns='http://www.w3.org/2000/svg' width='22' height='22'%3e%3cpath fill='Gold' d='M0 0h12v10H8V4H6v6H4V4H2v6H0zM0 12h12v10H8v-6H6v6H4v-6H2v6H0zM16 0h6v22h-8v-2h6v-8h-6v-2h4V2h-2z'/%3e%3c/svg%3e\")\" \""
            + "}header a,header a:visited{color:#fff;text-decoration:none}"
            + "header a:active,header a:hover,header a:focus{color:Gold}\n"

            + "main{margin:0;padding:2em 2em 0 3em;background:#fff}"
            + "main h1{margin:0;padding:1em 0 0.5em 0;font-size:1.4em;font-weight:bold}"
            + "main h2{margin:0;padding:1em 0 0.5em 0;font-size:1.2em;font-weight:bold}"
            + "main h3{margin:0;padding:1em 0 0.5em 0;font-size:1em;font-weight:bold}"
            + "main div{margin:0;padding:0 0 0 30px}"
            + "main p      {margin:0;padding:0 0 1em 0}"
            + "main ol     {margin:0;padding:0 0 1em 1.9em}"
            + "main ul     {margin:0;padding:0 0 1em 1.3em;list-style-type:square}"
            + "main ul.circle{margin:0;padding:0 0 1em 1.3em;list-style-type:circle}"
            + "main li     {margin:0;padding:0 0 0.2em 0}"
            + "main dt{margin:0;padding:0}"
            + "main dd{margin:0;padding:0 0 1em 2em}"
            + "main dd ul ul.circle{margin:0;padding:0 0 0 1em}"
            + "main div.img  {margin:0;padding:2em 0 3em 0;text-align:center}"
            + "main div.imgZoom{margin:0;padding:2em 0 3em 0;text-align:center}"
            + ".top td    {margin:0;padding:0 2em 0 0}"
            + ".top div.div2{margin:0;padding:0}"
            + ".top div.div3{margin:0;padding:0}"
            + ".top ul    {margin:0;padding:0;list-style-type:square;font:0.9em/1.6em}"
            + ".top li    {margin:0;padding:0}"
            + "main address{margin:0;padding:0 0 1em 0;font-style:normal}"
            + "main td.right{text-align:right;vertical-align:top;white-space:nowrap}"
            + "main ul a{color:#00f;text-decoration:none}"
            + "main ul a:visited{color:#7f007f}"
            + "main ul a:hover{color:#000}"
            + "main th{text-align:right;font-weight:normal}"
            + "main s{font-style:normal;font-weight:normal;color:#36c;text-decoration:none}"
            + "main u{font-style:normal;font-weight:normal;color:#6f6f6f;text-decoration:none}"
            + "main s.s{text-decoration:line-through}"
            + "main u.s{text-decoration:line-through}"
            + "main ul table{border-collapse:collapse}"
            + "main ul th,main ul td{padding:0 10px 0 0;border:0px}"
            + "main pre   {margin:0;padding:0;border-width:0;font-size:1.3em;line-height:1.5em}"

            + "main i{font-style:normal;font-weight:normal}"
            + "main i.doc{color:#55f}"
            + "main i.css{color:#f40}"
            + "main i.com{color:#055}"
            + "main i.script{color:#a40}"
            + "main i.error{color:#f00}\n");
        css.append("footer{margin:2em 0 0 0;padding:0;white-space:nowrap}footer a{color:#900;text-decoration:none}footer a:visited{color:#720}footer a:hover{color:#000}footer a.b{margin:0 0 1em 10px;display:block}footer a.c{margin:0 0 2px 10px;float:left;display:block}footer a.m{margin:0 10px 2px 0;float:right}");
    }

    /**
     * Returns a sheet with base rules at 1em, the same header block as appendStyles, rules for #s
     * cells and headings, then table.box grids. Those grids have a solid black border, a grey bold
     * header row, column borders on each cell and a light grey hover row. #config blocks with
     * padded bold header cells follow, then the footer rules. The 2500-character capacity is only
     * a starting size; the builder grows beyond it.
     */
    public static final String getSummaryStyle () {
        StringBuilder css = new StringBuilder(2500);
        appendBaseStyle(css, "1em");
        css.append("\nheader{margin:0;padding:0;background:#900}"+
"header h1,header h2{margin:0;color:#fff;vertical-align:middle}"+
"header h1{font-size:1em;float:right;padding:.9em}"+
"header h2{font-size:1.4em;padding:.5em}"+
"header h1 a:before{vertical-align:-5px}"+
"header h1 a:before{content:url(\"data:image/svg+xml,%3csvg xmlns='http://www.w3.org/2000/svg' width='22' height='22'%3e%3cpath fill='white' d='M0 0h12v10H8V4H6v6H4V4H2v6H0zM0 12h12v10H8v-6H6v6H4v-6H2v6H0zM16 0h6v22h-8v-2h6v-8h-6v-2h4V2h-2z'/%3e%3c/svg%3e\")\" \""+
"}header h1 a:hover:before,header h1 a:focus:before"+
"{content:url(\"data:image/svg+xml,%3csvg xmlns='http://www.w3.org/2000/svg' width='22' height='22'%3e%3cpath fill='Gold' d='M0 0h12v10H8V4H6v6H4V4H2v6H0zM0 12h12v10H8v-6H6v6H4v-6H2v6H0zM16 0h6v22h-8v-2h6v-8h-6v-2h4V2h-2z'/%3e%3c/svg%3e\")\" \""+
"}header a,header a:visited{color:#fff;text-decoration:none}"+
"header a:active,header a:hover,header a:focus{color:Gold}"+
"#s td{margin:0;padding:2em}"+
"#s h1{margin:0;padding:0;font-size:1.4em}"+
"main{margin:0;padding:2em 2em 0 3em;background:#fff}"+
"main div{margin:0 0 2em 2em;padding:0}"+
"main h1{margin:0 0 .3em 0;padding:0;font-size:1.4em}"+
"main h2{margin:1em 0 .2em 0;padding:0;font-size:1.2em}"+
"main .top th{vertical-align:top}"+
"main label{margin:0;padding:0;vertical-align:top}"+
"main th{text-align:right}"+
"main table.box {margin:0 0 1em 0;padding:0;border-collapse:collapse;border:solid 1px #000}"+
"main table.box thead th{padding:5px;text-align:center;font-weight:bold;background-color:#C0C0C0;border-style:solid;border-width:0 1px}"+
"main table.box tr:hover{background:#eee}"+
"main table.box th{padding:1px 5px;text-align:center;vertical-align:middle;font-weight:normal;border-style:solid;border-width:0 1px}"+
"main table.box td{padding:1px 5px;text-align:left;vertical-align:middle;border-style:solid;border-width:0 1px}"+
"#config{margin:0;padding:2em 2em 0 3em;background:#fff}"+
"#config th{padding:.5em;text-align:left;font-weight:bold}"+
"#config td{padding:.5em;text-align:left}\n");
        css.append("footer{margin:2em 0 0 0;padding:0;white-space:nowrap}footer a{color:#900;text-decoration:none}footer a:visited{color:#720}footer a:hover{color:#000}footer a.b{margin:0 0 1em 10px;display:block}footer a.c{margin:0 0 2px 10px;float:left;display:block}footer a.m{margin:0 10px 2px 0;float:right}");
        return css.toString();
    }

    /**
     * Sizes the body in pixels from theme.fontSize, read on every call, so a changed setting
     * appears in the next sheet built. For fontSize 13, appendBaseStyle writes "font-size:13px;"
     * and adds no line-height rule. Instead of the header/h1/h2 block it styles a #headline bar.
     * It also styles the #dir, #info, #line and #file tables and the single-letter colour classes
     * a, u, c, l and e in main. Those same class names appear on the legend paragraphs written by
     * buildHelpPage.
     */
    public static String getDirectoryStyle () {
        StringBuilder css = new StringBuilder(2500);
        appendBaseStyle(css, Integer.toString(theme.fontSize) + "px");
        css.append("\n#headline{margin:0;padding:0;white-space:nowrap;color:#fff;background:#900}"+
"#headline td{margin:0;padding:0;white-space:nowrap;vertical-align:middle;width:100%}"+
"#headline h1{margin:0;padding:0.8em 0 0.8em 1em;font-size:1.4em;vertical-align:middle;color:#fff}"+
"#headline a{margin:0;padding:0;text-decoration:none;color:#fff}\n"+
"main{margin:0;padding:2em 2em 0 1em;background:#fff}main td{white-space:nowrap}main tr:hover{background:#eee}main a    {color:#00f}main a:hover{color:#000;text-decoration:underline}main th img    {margin:0 5px}main th a:link,main th a:visited{color:#5A7394}main th a:active,main th a:hover{color:#000}#dir{margin:0 0 2em 0;padding:0;vertical-align:middle;white-space:nowrap}main tr{margin:0;padding:0;vertical-align:middle;white-space:nowrap}#dir td{margin:0;padding:0;vertical-align:middle;white-space:nowrap}main th{margin:0;padding:0;vertical-align:middle;white-space:nowrap}#dir th a{vertical-align:middle;font-family:Roboto,Verdana,sans-serif}#dir th img{margin:0 5px}#dir td a{margin:0 5px 0 0}main th{text-align:right;font-family:monospace}#info{margin:0 0 2em 0}#info caption{color:#f00}#info th{padding:0 5px;font-weight:bold;font-family:Roboto,Verdana,sans-serif}#info .error td{color:#f00}#line{margin:0 0 2em 0;padding:0;vertical-align:middle;white-space:nowrap}#line td{margin:0;padding:0 5px;vertical-align:middle;white-space:nowrap}#file{margin:0;padding:0;vertical-align:middle;white-space:nowrap}#file td{margin:0;padding:0;vertical-align:middle;white-space:nowrap}#file th img{margin:0 5px 0 0}#file td a{margin:0 5px 0 0}main p b{color:#f00}main p a.l{color:#1fb53b;cursor:crosshair;}main p a:hover{color:#f00}main h1{margin:0 0 1em 0;padding:0;font-size:1.4em;font-weight:bold}main div{margin:0;padding:0 0 0 30px}main ul a{color:#900}main ul{margin:-.5em 0 1em 0;padding:0;list-style-type:square}main li{margin:0;padding:0}main .a{margin:0;padding:0;white-space:nowrap;color:#900}main .u{margin:0;padding:0;white-space:nowrap;color:#49B53B}main .c{margin:0;padding:0;white-space:nowrap;color:#5A7394}main .l{margin:0;padding:0;white-space:nowrap;color:#000}main .e{margin:0;padding:0;white-space:nowrap;color:#f00}main i{color:#000;font-style:normal}main div.b{margin:0 0 0 20px;padding:0}main p{margin:0}main p i{color:#f06000;font-style:normal}main pre{margin:0 0 1em 0;color:#008000;font-family:Roboto,Verdana,sans-serif}main pre i{color:#000;font-style:normal;white-space:pre;font-family:monospace}main pre a:link{color:#6f6f6f}main s{font-style:normal;font-weight:normal;text-decoration:none;color:#36c}main u{font-style:normal;font-weight:normal;text-decoration:none;color:#6f6f6f}main s.s{text-decoration:line-through}main u.s{text-decoration:line-through}dfn{font-style:normal;font-size:smaller}\n");
        css.append("footer{margin:2em 0 0 0;padding:0;white-space:nowrap}footer a{color:#900;text-decoration:none}footer a:visited{color:#720}footer a:hover{color:#000}footer a.b{margin:0 0 1em 10px;display:block}footer a.c{margin:0 0 2px 10px;float:left;display:block}footer a.m{margin:0 10px 2px 0;float:right}");
        return css.toString();
    }

    /**
     * Uses the same base and header as getDefaultStyle but gives main headings top padding,
     * indents divs by 3em and puts a dark red border around h1 links. The .private rules grey out
     * h1 borders, text, links and dfn. The class name matches the " class='private'" value that
     * buildMainPage passes into its messages for registered installs.
     */
    public static final String getInfobarStyle () {
        StringBuilder css = new StringBuilder(2500);
        appendBaseStyle(css, "1em");
        css.append("main a:link{color:#900}main a:visited{color:#720}main a:hover{color:#000}main a:active{color:#900}\n"+
"header{margin:0;padding:0;background:#900}"+
"header h1,header h2{margin:0;color:#fff;vertical-align:middle}"+
"header h1{font-size:1em;float:right;padding:.9em}"+
"header h2{font-size:1.4em;padding:.5em}"+
"header h1 a:before{vertical-align:-5px}"+
"header h1 a:before{content:url(\"data:image/svg+xml,%3csvg xmlns='http://www.w3.org/2000/svg' width='22' height='22'%3e%3cpath fill='white' d='M0 0h12v10H8V4H6v6H4V4H2v6H0zM0 12h12v10H8v-6H6v6H4v-6H2v6H0zM16 0h6v22h-8v-2h6v-8h-6v-2h4V2h-2z'/%3e%3c/svg%3e\")\" \""+
"}header h1 a:hover:before,header h1 a:focus:before"+
"{content:url(\"data:image/svg+xml,%3csvg xmlns='http://www.w3.org/2000/svg' width='22' height='22'%3e%3cpath fill='Gold' d='M0 0h12v10H8V4H6v6H4V4H2v6H0zM0 12h12v10H8v-6H6v6H4v-6H2v6H0zM16 0h6v22h-8v-2h6v-8h-6v-2h4V2h-2z'/%3e%3c/svg%3e\")\" \""+
"}header a,header a:visited{color:#fff;text-decoration:none}"+
"header a:active,header a:hover,header a:focus{color:Gold}"+
"main{margin:0;padding:2em 2em 0 3em;background:#fff}"+
"main h1{margin:0;padding:1em 0 0.5em 0;font-size:1.4em;font-weight:bold}"+
"main h2{margin:0;padding:1em 0 0.5em 0;font-size:1.2em;font-weight:bold}"+
"main div{margin:0;padding:0 0 0 3em}"+
"main a:hover{text-decoration:underline}"+
"main p{margin:0;padding:0 0 2em 0}"+
"main span{margin:0;padding:0}"+
"main h1 a{color:#000;padding:1px 5px;border:solid 1px #900}"+
"main ul{margin:0;padding:0 0 1em 1.3em;list-style-type:square}"+
"main li{margin:0;padding:0 0 0.2em 0}"+
"main dfn{font-style:normal;font-weight:normal;color:#666}"+
"main strong{font-style:normal;font-weight:bold;color:#5A7394}"+
"main iframe{margin:0;padding:0;border:1px solid #000}"+
"main h1.private a{border-color:#ccc}main .private,main .private a,main .private dfn{color:#aaa}#infobar{text-decoration:none;color:#000;background:#ffffe1;display:block}#infobar:hover{background:#f07746;text-decoration:none}#infobar dfn{font-style:normal;font-weight:normal;color:#666;white-space:nowrap}\n");
        css.append("footer{margin:2em 0 0 0;padding:0;white-space:nowrap}footer a{color:#900;text-decoration:none}footer a:visited{color:#720}footer a:hover{color:#000}footer a.b{margin:0 0 1em 10px;display:block}footer a.c{margin:0 0 2px 10px;float:left;display:block}footer a.m{margin:0 10px 2px 0;float:right}");
        // Trailing newline after the footer rules. getDefaultStyle does the same, while the other
        // sheets end without one.
        css.append('\n');
        return css.toString();
    }

    /**
     * Like getInfobarStyle, but h1 and h2 have no top padding and divs get bottom padding. Nested
     * lists switch to circle bullets, iframes get a bottom margin, and a.test links are underlined
     * blue. #infobar is a padded pale-yellow block that turns orange on hover.
     */
    public static final String getDefaultStyle () {
        StringBuilder css = new StringBuilder(2500);
        appendBaseStyle(css, "1em");
        css.append("main a:link{color:#900}main a:visited{color:#720}main a:hover{color:#000}main a:active{color:#900}\n"+
"header{margin:0;padding:0;background:#900}"+
"header h1,header h2{margin:0;color:#fff;vertical-align:middle}"+
"header h1{font-size:1em;float:right;padding:.9em}"+
"header h2{font-size:1.4em;padding:.5em}"+
"header h1 a:before{vertical-align:-5px}"+
"header h1 a:before{content:url(\"data:image/svg+xml,%3csvg xmlns='http://www.w3.org/2000/svg' width='22' height='22'%3e%3cpath fill='white' d='M0 0h12v10H8V4H6v6H4V4H2v6H0zM0 12h12v10H8v-6H6v6H4v-6H2v6H0zM16 0h6v22h-8v-2h6v-8h-6v-2h4V2h-2z'/%3e%3c/svg%3e\")\" \""+
"}header h1 a:hover:before,header h1 a:focus:before"+
"{content:url(\"data:image/svg+xml,%3csvg xmlns='http://www.w3.org/2000/svg' width='22' height='22'%3e%3cpath fill='Gold' d='M0 0h12v10H8V4H6v6H4V4H2v6H0zM0 12h12v10H8v-6H6v6H4v-6H2v6H0zM16 0h6v22h-8v-2h6v-8h-6v-2h4V2h-2z'/%3e%3c/svg%3e\")\" \""+
"}header a,header a:visited{color:#fff;text-decoration:none}"+
"header a:active,header a:hover,header a:focus{color:Gold}"+
"main{margin:0;padding:2em 2em 0 3em;background:#fff}"+
"main h1{margin:0;padding:0 0 0.5em 0;font-size:1.4em;font-weight:bold}"+
"main h2{margin:0;padding:0 0 0.5em 0;font-size:1.2em;font-weight:bold}"+
"main div{margin:0;padding:0 0 1em 30px}"+
"main a:hover{text-decoration:underline}"+
"main p{margin:0;padding:0 0 2em 0}"+
"main ul{margin:0;padding:.5em 0 1em 1.5em;list-style-type:square}"+
"main li{margin:0;padding:0 0 0.5em 0}"+
"main ul li ul{margin:0;padding:.2em 0 0 1.5em;list-style-type:circle}"+
"main dfn{font-style:normal;font-weight:normal;color:#666}"+
"main strong{font-style:normal;font-weight:bold;color:#5A7394}"+
"main iframe{margin:0 0 2em 0;padding:0;border:1px solid #000}"+
"main a.test{text-decoration:underline;color:#00F}"+
"#infobar{margin:0 0 2em 0;padding:2em}"+
"#infobar{text-decoration:none;color:#000;background:#ffffe1;display:block}#infobar:hover{background:#f07746;text-decoration:none}#infobar dfn{font-style:normal;font-weight:normal;color:#666;white-space:nowrap}\n");
        css.append("footer{margin:2em 0 0 0;padding:0;white-space:nowrap}footer a{color:#900;text-decoration:none}footer a:visited{color:#720}footer a:hover{color:#000}footer a.b{margin:0 0 1em 10px;display:block}footer a.c{margin:0 0 2px 10px;float:left;display:block}footer a.m{margin:0 10px 2px 0;float:right}");
        css.append('\n');
        return css.toString();
    }

    /**
     * url must not be null. Example: "/dir" has 'r' at index 3, so indexOf('r', 2) finds it and
     * the row-colour branch runs. "/ab" has none, so the #d/#dir/#line/#file branch runs. An 'r'
     * at index 0 or 1 is not seen.
     */
    public static final String getTableStyle (String url) {
        // an 'r' from the third character on selects the row-highlighting variant
        boolean isDir = url.indexOf('r', 2) != -1;
        StringBuilder css = new StringBuilder(2500);
        // Pixel body size from theme.fontSize, as in getDirectoryStyle, so there is no line-height
        // rule here.
        appendBaseStyle(css, Integer.toString(theme.fontSize) + "px");
        // Rules for the #n navigation bar (dark red with white links, gold on hover), a grey #s
        // bar, pale option backgrounds under #noActiv and the #f area. The bare b selector is
        // reset to normal black text.
        css.append("table{font-size:1em}"
            + "#n{color:#fff;background-color:#900}"
            + "#n img{align:center}"
            + "#n a:link,#n a:visited,#n a:active{color:#fff}"
            + "#n a:hover{color:#fb0}"
            + "#s{background-color:#e0e0e0}"
            + "#noActiv option{background-color:#efefef}"
            + "#f{background-color:#ededed}"
            + "b{font-weight:normal;color:#000}"
            + "#f a:link,#f a:visited,#f a:active{color:#00f}"
            + "#f a:hover{color:#000}\n");
        css.append("footer{margin:2em 0 0 0;padding:0;white-space:nowrap}footer a{color:#900;text-decoration:none}footer a:visited{color:#720}footer a:hover{color:#000}footer a.b{margin:0 0 1em 10px;display:block}footer a.c{margin:0 0 2px 10px;float:left;display:block}footer a.m{margin:0 10px 2px 0;float:right}");
        // Unlike the other sheets, the main rules are appended after the footer rules. The branch
        // below then adds exactly one of two rule sets. One holds the tr.g/tr.G row colours and
        // the .sub and .dt rules. The other holds the #n form-control rules and the #d, #dir,
        // #line and #file table rules.
        css.append("\nmain{color:#000;background-color:#fff;margin-top:5px;margin-left:15px;margin-right:15px;margin-bottom:30px;}main tr:hover{background:#eee}main a   {color:#00f}main a:hover{color:#000}main th{font-weight:normal;text-align:left}main th img{margin:0 5px}main th a:link,main th a:visited{color:#5A7394}main th a:active,main th a:hover{color:#000}");
        if (isDir) {css.append(
            "tr.g{background:#feffd2}tr.G{background:#ffebd7}"
            +"main .sub{text-align:right}"
            +"main .sub a{color:#000}"
            +"main .dt b{font-weight:normal;color:#000}");
        } else {css.append(
            "#n select{border:0}#n input{border:1px}"
            +"#d{background-color:#f8f8f8}"
            +"#d a{text-decoration:none}"
            +"#d a:link,#d a:visited,#d a:active{color:#00f}"
            +"#d a:hover{color:#000}"
            +"#dir{margin:0 0 2em 0;padding:0;vertical-align:middle;white-space:nowrap}"+
"main tr{margin:0;padding:0;vertical-align:middle;white-space:nowrap}"+
"#dir td{margin:0;padding:0;vertical-align:middle;white-space:nowrap}"+
"main th{margin:0;padding:0;vertical-align:middle;white-space:nowrap}"+
"#dir th a{vertical-align:middle;font-family:Roboto,Verdana,sans-serif}"+
"#dir th img{margin:0 5px}"+
"#dir td a{margin:0 5px 0 0}"+
"main th {text-align:right;font-family:monospace}"+
"#line{margin:0 0 2em 0;padding:0;vertical-align:middle;white-space:nowrap}"+
"#line td{margin:0;padding:0 5px;vertical-align:middle;white-space:nowrap}"+
"#line td a{}"+
"#line td{}"+
"#file{margin:0;padding:0;vertical-align:middle;white-space:nowrap}"+
"#file td{margin:0;padding:0;vertical-align:middle;white-space:nowrap}"+
"#file th img{margin:0 5px 0 0}"+
"#file td a{margin:0 5px 0 0}main p i{color:#f06000;font-style:normal;font-family:Roboto,Verdana,sans-serif}main pre{margin:0 0 .5em 0px;color:#008000;display:block;font-family:Roboto,Verdana,sans-serif}main i{color:#000;font-style:normal;white-space:pre;font-family:monospace}main s{font-style:normal;font-weight:normal;color:#36c;text-decoration:none}main u{font-style:normal;font-weight:normal;color:#6f6f6f;text-decoration:none}main s.s{text-decoration:line-through}main u.s{text-decoration:line-through}dfn{font-style:normal;font-size:smaller}"
        );}
        return css.toString();
    }

    /**
     * Does not use appendBaseStyle. It sets its own html/body resets and fixed point sizes for
     * text, and theme.fontSize appears only as the pixel size of "#word pre". Beyond that it
     * styles #headline, #help, #statusbar, #statistic tables with a grey header and hover row, and
     * the #word area, then the shared footer. The 4000-character capacity is a larger starting
     * size than the other sheets use.
     */
    public static final String getWordStyle() {
        StringBuilder css = new StringBuilder(4000);
        css.append("html, body{margin:0;padding:0}"+
"body,span,p,a{font-family:arial,sans-serif;font-size:10pt}"+
"img{border:0}"+
"#headline{margin:0;padding:0;background-color:#ededed}"+
"#headline td{text-align:center;white-space:nowrap}"+
"#help a{font-size:8pt;white-space:nowrap;margin:0 20px}"+
"#searchPlugin{display:none}#deActiv option{background-color:#efefef}#statusbar{background-color:#900}#statusbar td{white-space:nowrap;font-size:8pt;font-weight:bold;color:#fff}#statusbar a{color:#fff;font-size:10pt;font-weight:bold;text-decoration:none}#statusbar a:link,a.headWord:visited,a.headWord:active{color:#fff}#statusbar a:hover{color:#fc0}#statusbar a.no{text-decoration:line-through}#statistic{color:#000;background-color:#fff;margin-top:5px;margin-left:15px;margin-right:15px;margin-bottom:30px;}#statistic a{text-decoration:none}#statistic table thead th{background-color:#C0C0C0;text-align:center;font-weight:bold}#statistic table{text-align:right}#statistic table tr:hover{background-color:#C0C0C0}#statistic table th{text-align:left;font-weight:normal}#word{color:#000;background-color:#fff;margin-top:5px;margin-left:15px;margin-right:15px;margin-bottom:30px;}#word div{margin:0 0 10px 0}#word div.b{margin-left:20px}#word p{margin:0;font-size:9pt}#word p i{color:#f06000;font-style:normal}#word pre{margin:0;color:#008000;font-size:");
        // The number is appended as an int between two literals. The previous literal ends with
        // "font-size:" and the next begins with "px;", so fontSize 13 gives "font-size:13px;".
        css.append(theme.fontSize);
        css.append("px;font-family:Roboto,Verdana,sans-serif}#word pre i{color:#36c;font-style:normal}#word pre a:link{font-size:8pt;color:#6f6f6f}#word pre a:visited{font-size:8pt}#word s{font-style:normal;font-weight:normal;color:#36c;text-decoration:none}#word u{font-style:normal;font-weight:normal;color:#6f6f6f;text-decoration:none}#word s.s{text-decoration:line-through}#word u.s{text-decoration:line-through}\n");
        css.append("footer{margin:2em 0 0 0;padding:0;white-space:nowrap}footer a{color:#900;text-decoration:none}footer a:visited{color:#720}footer a:hover{color:#000}footer a.b{margin:0 0 1em 10px;display:block}footer a.c{margin:0 0 2px 10px;float:left;display:block}footer a.m{margin:0 10px 2px 0;float:right}");
        return css.toString();
    }

    /**
     * Writes one to three table rows of navigation links into a table that the caller has already
     * opened and closes afterwards. The first row always exists. With no usable file data it holds
     * one link to theme.appPath. Otherwise it holds a link to theme.appPath plus a second cell
     * linking to "appPath?" + directory + "*". A reload/back row follows when theme.showReload is
     * set, and a local help link row follows when urlLabels is not null.
     */
    private static final void appendResourceRow (StringBuilder html, FetchRequest req, String[] urlLabels, String[] urlAnchors) {
        html.append("<tr><th>");
        String filename = req.fileName;
        String path;
        int pos;
        // A null or blank fileName, a null or blank filePath, or a filePath without "%3f" selects
        // the single-link row. The assignments inside the condition only run when the tests before
        // them pass, so path and pos always hold values when the else branch runs.
        if (filename == null || filename.trim().length() <= 0 || (path = req.filePath) == null || path.trim().length() <= 0 || (pos = path.indexOf("%3f")) == -1) {
            html.append(Messages.getMessage(405)).append(":</th><td><a href='").append(theme.appPath).append("' target='_top'>").append(Messages.getMessage(404));
        } else {
            // dir is filePath up to its first "%3f" (the percent-encoded '?'). Example:
            // "host/dir/page%3fa=1" gives dir "host/dir/page" and the link
            // "appPath?host/dir/page*". dir goes into an attribute and into link text, so it is
            // escaped in both places.
            String dir = path.substring(0, pos);
            html.append(Messages.getMessage(403)).append(":</th><td nowrap><a href='").append(theme.appPath).append("' target='_top'>")
                .append(Messages.getMessage(402)).append("</a></td><td nowrap><a href='")
                .append(theme.appPath).append('?').append(escapeHtml(dir)).append("*' target='_top'>").append(Messages.getMessage(401)).append(": ").append(escapeHtml(dir));
        }
        // Closes the anchor and row opened by either branch above, so each branch must leave
        // exactly one a element and one cell open.
        html.append("</a></td></tr>");
        if (theme.showReload) {
            // Both links use javascript: URLs: one reloads the current page and the other goes
            // back in history. The onmouseover handler sets the window status text and returns
            // true.
            html.append("<tr><th>").append(Messages.getMessage(399)).append(": </th><td><a href='javascript:location.reload()' onmouseover= \"status='Reload';return true;\">").append(Messages.getMessage(398)).append("</a></td><td><a href='javascript:history.back()'>").append(Messages.getMessage(397)).append("</a></td></tr>");
        }

        // Callers pass null labels to leave this row out; buildNotFoundPage does so. Otherwise
        // theme.appendLocalUrl writes the href for the given page names and anchors into the
        // attribute opened just before it.
        if (urlLabels != null) {
            html.append("<tr><th>").append(Messages.getMessage(424)).append(":</th><td><a href='");
            theme.appendLocalUrl(html, urlLabels, urlAnchors);
            html.append("' target='_top'>").append(Messages.getMessage(423)).append("</a></td></tr>");
        }
    }

    /**
     * Writes the shared HTML5 head with no-cache meta tags, then the rest of the head and the
     * header through appendPageHead. title serves both as the <title> text and as the link text
     * shown as the h2 heading. href is the prefix for the stylesheet, print sheet and favicon
     * files and the target of the h1 link. The returned builder is left inside an open main
     * element. The caller appends the body, "</main>" and then appendFooter.
     */
    public static final StringBuilder createPageStart (String title, String description, String[] urlLabels, String[] urlAnchors, String href) {
        StringBuilder page = new StringBuilder(1000);
        page.append("<!doctype html>\n<html><head><meta charset='utf-8'/><meta name='viewport' content='width=device-width,initial-scale=1'/>\n<meta http-equiv='expires' content='0' /><meta http-equiv='cache-control' content='no-cache' /><meta http-equiv='pragma' content='no-cache' />\n");
        appendPageHead(page, title, description, urlLabels, urlAnchors, title, href);
        return page;
    }

    /**
     * Builds the header link in its own buffer because appendHead takes the link markup as a
     * finished string. theme.appendLocalUrl writes the href for urlLabels/urlAnchors, and href1
     * becomes the link text. The stylesheet id is always '4', which makes appendStylesheetLinks
     * also add the print sheet.
     */
    private static void appendPageHead (StringBuilder html, String title, String description, String[] urlLabels, String[] urlAnchors, String href1, String href2) {
        StringBuilder buf = new StringBuilder(200);
        buf.append("<a href='");
        theme.appendLocalUrl(buf, urlLabels, urlAnchors);
        buf.append("' target='_top'>").append(href1).append("</a>");
        String links = buf.toString();
        appendHead( html, title, '4', description, links, href2);
    }

    /**
     * Writes the title, stylesheet links and favicon, then closes head and opens body, header and
     * main. title and href1 are inserted as given, so they must already be valid markup. href1 is
     * the h2 content. href2 is the prefix for file names: "/" gives "/4.css" and "/favicon.ico"
     * when css is '4'. href2 is also the h1 link target. css selects the numbered sheet.
     */
    public static final void appendHead (StringBuilder html, String title, char css, String description, String href1, String href2) {
        html.append("<title>").append(title).append("</title>\n");
        appendStylesheetLinks(html, href2, css, description);
        appendFavicon(html, href2);
        html.append("</head><body>\n<header><h1><a href='").append(href2).append("' target='_top'>WebAssistant</a></h1>\n<h2>").append(href1).append("</h2></header><main>\n");
    }

    public static final String buildNotFoundPage (String resourceLabel, FetchRequest req, boolean offline, boolean online) {
        String rootHref;
        if (req.isSecure()) {
            rootHref = "https://samplesoft.example/";
        } else {
            // The trailing '/' lets appendHead and appendFooter add file names such as "4.css" or
            // "18.png" directly after rootHref.
            StringBuilder href = new StringBuilder(30).append("http://");
            theme.appendHost(href);
            href.append('/');
            rootHref = href.toString();
        }
        // The title is "404 " followed by resourceLabel. Passing a null description writes no
        // extra head markup, and the null anchors let theme.appendLocalUrl build the header link
        // from the page names alone.
        StringBuilder page = createPageStart(new StringBuilder(100).append("404 ").append(resourceLabel).toString(), null, LocalizedLabels.errorHelpPage, null, rootHref);
        appendResourceInfo(page, req.url);
        String path = req.filePath;
        if (path != null) {
            HtmlUtil.appendFileInfo(page, req.url, path);
        }
        // Closes the first div2 block, shows message 413 when offline or message 414 filled with
        // theme.getProxyAddress() otherwise, and opens a second div2 block. The "</table></div>"
        // at the end of the method closes that block.
        page.append("</div><br /><p>").append(offline ? Messages.getMessage(413) : Messages.getMessage(414, theme.getProxyAddress())).append("</p><br /><h2>").append(Messages.getMessage(412)).append("</h2><div class='div2'>");
        Url url = req.url;
        url.getFileAndQuery();
        page.append("<table>");
        // The history row links to "/history/offline" on the local host. When online is true, a
        // second cell is added: a link to fetch this URL from history if url holds no content yet,
        // or message 408 with a help link when content is already present.
        if (FeatureFlags.offlineEnabled) {
            page.append("<tr><th>").append(Messages.getMessage(411)).append(":</th><td><a href='http://");
            theme.appendHost(page);
            page.append("/history/offline' target='_top'>").append(Messages.getMessage(406)).append("</a></td>");
            if (online) {
                if (url.getContent() == null) {
                    page.append("<td><a href='http://");
                    theme.appendHost(page);
                    // url.spec goes into a single-quoted href, so ResourceEncoder.encode is given
                    // the single quote together with "%27" as its replacement.
                    page.append("/history/offline?url=").append(ResourceEncoder.encode(url.spec, '\'', "%27")).append("'>").append(Messages.getMessage(410)).append("</a></td>");
                } else {
                    page.append("<td>").append(Messages.getMessage(408, theme.resolveUrl(LocalizedLabels.helpPage, LocalizedLabels.historyAnchor))).append("</td>");
                }
            }
            page.append("</tr>");
        }
        // Null labels leave out the local help row. The rows land inside the table opened above,
        // after the optional history row.
        HtmlUtil.appendResourceRow(page, req, null, null);
        // The re-fetch link is written only when not offline. String.valueOf turns a null url into
        // "null", so escapeHtml never receives null here. "&amp;" is the escaped ampersand inside
        // the href.
        if (!offline) {
            page.append("<tr><th>").append(Messages.getMessage(396)).append(":</th><td colspan='2'><a href='http://");
            theme.appendHost(page);
            page.append("?isOnline=yes&amp;url=").append(escapeHtml(String.valueOf(req.url))).append("'>").append(Messages.getMessage(395)).append("</a></td></tr>");
        }
        // Closes the table, the second div2 block and main. appendFooter then uses rootHref as the
        // prefix for the home icon and "/" as the home path.
        page.append("</table></div></main>");
        HtmlUtil.appendFooter(page, rootHref, "/");
        return page.toString();
    }

    /**
     * Opens the "Resource" section as an h2 followed by a div2 div and a ul, then writes one li
     * with a table. The table holds the authority as a link, a breadcrumb of the path, and file,
     * query and reference rows when present. The div and ul stay open for appendFileInfo or the
     * caller to close. Each breadcrumb link points to its cumulative directory: for path "/a/b/c"
     * the hrefs are "/a/", "/a/b/" and "/a/b/c/", and the texts are a, b and c.
     */
    private static void appendResourceInfo (StringBuilder html, Url url) {
        StringBuilder authority = new StringBuilder(50);
        url.buildAuthority(authority);
        // Escaped once and reused, both as the href and as the visible link text.
        String authorityText = escapeHtml(authority);
        html.append("<h2>Resource</h2><div class='div2'><ul><li>URL<table><tr><th>").append(Messages.getMessage(419)).append("</th><td><a href='").append(authorityText).append("'>").append(authorityText).append("</a></td></tr><tr><th>").append(Messages.getMessage(418)).append("</th><td>/");
        StringBuilder buf = new StringBuilder("/");
        // StringTokenizer skips empty segments, so repeated slashes add no empty links. An empty
        // path writes no links, leaving only the leading "/" in the cell.
        StringTokenizer dirs = new StringTokenizer(url.getPath(), "/");
        while (dirs.hasMoreTokens()) {
            String dir = dirs.nextToken();
            buf.append(dir).append('/');
            html.append("<a href='").append(escapeHtml(buf)).append("'>").append(escapeHtml(dir)).append("</a>/");
        }
        html.append("</td></tr>");

        // The renderer, built from theme.host2, writes the file preview inside the link and the
        // query details. Its describe result is appended as returned, and a null result leaves out
        // the last row.
        ResourceRenderer resource = new ResourceRenderer(theme.host2);
        String filename;
        if ((filename = url.getFile()) != null) {
            // The href is relative, "./" plus the escaped file name, so it resolves against the
            // page's own directory.
            html.append("<tr><th>").append(Messages.getMessage(417)).append("</th><td><a href='./").append(escapeHtml(filename)).append("'>");
            resource.appendPreview(url, html);
            html.append("</a></td></tr>");
        }
        if (url.getQuery() != null) {
            html.append("<tr><th>").append(Messages.getMessage(416)).append("</th><td>");
            resource.appendDetails(url, html);
            html.append("</td></tr>");
        }
        String ref = resource.describe(url);
        if (ref != null) {
           html.append("<tr><th>").append(Messages.getMessage(415)).append("</th><td>").append(ref).append("</td></tr>");
        }
        html.append("</table><br /></li>");
    }

    /**
     * Describes the stored path as a second li under the list that appendResourceInfo opened, then
     * closes that list. path must contain at least two '/' characters: pos1 is the first, pos2 the
     * next, and host is everything before pos2. Worked example: "c/h/dir/page%3fq=1%3f_s" gives
     * host "c/h" and file "/dir/page%3fq=1%3f_s". In file, pos3 is 9 and pos4 is 15, so filename
     * is "/dir/page", query "%3fq=1" and session "%3f_s". Further down, directory becomes "/dir/"
     * and filename "page".
     */
    private static void appendFileInfo (StringBuilder html, Url url, String path) {
        // splits into host part, directory, file name, query ("%3f") and session ("%3f_") part
        int pos1 = path.indexOf('/');
        int pos2 = path.indexOf('/', pos1 + 1);
        String host = path.substring(0, pos2);
        String file = path.substring(pos2);
        int pos;
        int pos3 = file.indexOf("%3f");
        int pos4 = file.indexOf("%3f_");

        String filename;
        String query = null;
        String session = null;
        String directory;
        if (pos3 == -1 && pos4 == -1) {
            filename = file;
        } else {
            // "%3f_" itself begins with "%3f", so any session marker is also found by pos3 and
            // pos3 never exceeds pos4. Equal positions mean the first "%3f" is the session marker.
            // Clearing pos3 then routes to the session-only case. Example: "/p%3f_s" gives
            // filename "/p" and session "%3f_s".
            if (pos3 == pos4) {
                pos3 = -1;
            }
            // Only a query marker is present. Everything from the first "%3f" on is the query,
            // e.g. "/p%3fa=1" gives "/p" and "%3fa=1".
            if (pos3 != -1 && pos4 == -1) {
                filename = file.substring(0, pos3);
                query = file.substring(pos3);
            } else if (pos3 == -1 && pos4 != -1) {
                filename = file.substring(0, pos4);
                session = file.substring(pos4);
            } else if (pos3 < pos4) {
                filename = file.substring(0, pos3);
                query = file.substring(pos3, pos4);
                session = file.substring(pos4);
            } else {
                filename = file.substring(0, pos4);
                session = file.substring(pos4, pos3);
                query = file.substring(pos3);
            }
        }
        // file always starts with the '/' found at pos2, so lastIndexOf never returns -1 here. A
        // slash at index 0 means the root: "/page" gives "/" and "page". A trailing slash means
        // there is no file name and the file row is skipped: "/dir/" gives "/dir/" and null.
        // Otherwise the directory keeps its slash: "/dir/page" gives "/dir/" and "page".
        if ((pos = filename.lastIndexOf('/')) == 0) {
            directory = "/";
            filename = filename.substring(pos + 1);
        } else if (pos == filename.length() - 1) {
            directory = filename;
            filename = null;
        } else {
            directory = filename.substring(0, pos + 1);
            filename = filename.substring(pos + 1);
        }

        html.append("<li>File<table><tr><th>").append(Messages.getMessage(419)).append("</th><td><a href='");
        StringBuilder authority = new StringBuilder(50);
        url.buildAuthority(authority);
        html.append(escapeHtml(authority));
        // The authority link targets the authority, then '/' and theme.appPath. Its text is the
        // escaped host part of the stored path.
        html.append('/').append(theme.appPath).append("'>").append(escapeHtml(host)).append("</a></td></tr><tr><th>").append(Messages.getMessage(418)).append("</th><td>/");
        StringBuilder buf = new StringBuilder("/");
        StringTokenizer dirs = new StringTokenizer(directory, "/");
        while (dirs.hasMoreTokens()) {
            String dir = dirs.nextToken();
            buf.append(dir).append('/');
            // Each directory link is the cumulative path followed by theme.appPath. For directory
            // "/a/b/", the hrefs are "/a/" + appPath and "/a/b/" + appPath.
            html.append("<a href='").append(escapeHtml(buf)).append(theme.appPath).append("'>").append(escapeHtml(dir)).append("</a>/");
        }
        html.append("</td></tr>");
        if (filename != null) {
            html.append("<tr><th>").append(Messages.getMessage(417)).append("</th><td>").append(escapeHtml(filename)).append("</td></tr>");
        }
        if (query != null) {
            html.append("<tr><th>").append(Messages.getMessage(416)).append("</th><td>").append(escapeHtml(query)).append("</td></tr>");
        }
        if (session != null) {
            html.append("<tr><th>").append(Messages.getMessage(415)).append("</th><td>").append(escapeHtml(session)).append("</td></tr>");
        }
        // Closes the table, the li and the ul opened by appendResourceInfo. The div2 block stays
        // open for the caller.
        html.append("</table></li></ul>");
    }

    /**
     * alert is inserted as given between message 393 and the offline history link. Message 394
     * serves as the title, the header link text and the label for that link. The header links to
     * the help page's history anchor, and "/" is the prefix for the styles, favicon, footer icon
     * and home path.
     */
    public static final String buildOfflinePage (String alert) {
        StringBuilder page = new StringBuilder(1000);
        page.append("<!doctype html>\n<html><head><meta charset='utf-8'/><meta name='viewport' content='width=device-width,initial-scale=1'/>\n<meta http-equiv='expires' content='0' /><meta http-equiv='cache-control' content='no-cache' /><meta http-equiv='pragma' content='no-cache' />\n");
        String title = Messages.getMessage(394);
        HtmlUtil.appendPageHead(page, title, null, LocalizedLabels.helpPage, LocalizedLabels.historyAnchor, title, "/");
        page.append(Messages.getMessage(393)).append("<br />").append(alert).append("<br /><br /><br />").append(Messages.getMessage(394)).append(": <a href='/history/offline' target='_top'>").append(Messages.getMessage(406)).append("</a><br /></main>");
        HtmlUtil.appendFooter(page, "/", "/");
        return page.toString();
    }

    /**
     * Chooses the root the same way as buildNotFoundPage. No file section follows
     * appendResourceInfo, so this method closes the ul and div itself. reason is inserted as given
     * after message 1080. The navigation table then adds a help row pointing at the rules page's
     * details anchor.
     */
    public static final String buildDetailsPage (FetchRequest req, String reason) {
        String rootHref;
        if (req.isSecure()) {
            rootHref = "https://samplesoft.example/";
        } else {
            StringBuilder href = new StringBuilder(30).append("http://");
            theme.appendHost(href);
            href.append('/');
            rootHref = href.toString();
        }
        StringBuilder page = HtmlUtil.createPageStart(Messages.getMessage(1082), null, LocalizedLabels.rulesPage, LocalizedLabels.detailsAnchor, rootHref);
        HtmlUtil.appendResourceInfo(page, req.url);
        page.append("</ul></div>").append(Messages.getMessage(1081)).append("<br />")
            .append(Messages.getMessage(1080)).append(": ").append(reason ).append(" <br /><br />");
        page.append("<table>");
        HtmlUtil.appendResourceRow(page, req, LocalizedLabels.rulesPage, LocalizedLabels.detailsAnchor);
        page.append("</table></div></main>");
        HtmlUtil.appendFooter(page, rootHref, "/");
        return page.toString();
    }

    /**
     * Has no resource tables. The body is message 83, filled in order with "HTTPS" or "HTTP" from
     * req.isSecure(), the given message, the proxy address and the product name.
     */
    public static final String buildProtocolPage (FetchRequest req, String message) {
        String rootHref;
        if (req.isSecure()) {
            rootHref = "https://samplesoft.example/";
        } else {
            StringBuilder href = new StringBuilder(30).append("http://");
            theme.appendHost(href);
            href.append('/');
            rootHref = href.toString();
        }
        StringBuilder page = HtmlUtil.createPageStart(Messages.getMessage(84), null, LocalizedLabels.rulesPage, LocalizedLabels.protocolAnchor, rootHref);
        page.append(Messages.getMessage(83, new Object[]{req.isSecure() ? "HTTPS" : "HTTP", message, theme.getProxyAddress(), FeatureFlags.productName}));
        page.append("</main>");
        HtmlUtil.appendFooter(page, rootHref, "/");
        return page.toString();
    }

    /**
     * An https request gets the fixed https root in place of the local http root.
     */
    public static final String buildStatisticsPage (HttpRequest httpRequest) {
        String rootHref;
        if (httpRequest.url.isProtocol(1)) {
            rootHref = "https://samplesoft.example/";
        } else {
            StringBuilder href = new StringBuilder(30).append("http://");
            theme.appendHost(href);
            href.append('/');
            rootHref = href.toString();
        }
        StringBuilder page = HtmlUtil.createPageStart(Messages.getMessage(425), null, LocalizedLabels.errorHelpPage, null, rootHref);
        page.append("<h3>").append(Messages.getMessage(1103)).append("</h3>").append(Messages.getMessage(1102));
        page.append("<br /><br />");
        // The request writes its own markup into the page after the heading and message 1102,
        // before main is closed.
        httpRequest.appendHtml(page);
        page.append("<br /></main>");
        HtmlUtil.appendFooter(page, rootHref, "/");
        return page.toString();
    }

    /**
     * Builds a page with no stylesheet, header or shared footer; it closes body and html itself.
     * The support link is resolved once and used both as the href and as the visible text. reason
     * is inserted as given. Message 1085 is appended right after the mail address inside the
     * mailto href, while the visible text shows only the address.
     */
    public static final String buildAboutPage (String reason) {
        String link = theme.resolveWebUrl(LocalizedLabels.helpPage, LocalizedLabels.supportAnchor);
        StringBuilder page = new StringBuilder(1000);
        page.append("<!doctype html>\n<html><head><meta charset='utf-8'/><meta name='viewport' content='width=device-width,initial-scale=1'/>\n<meta http-equiv='expires' content='0' /><meta http-equiv='cache-control' content='no-cache' /><meta http-equiv='pragma' content='no-cache' />\n")
        .append("<title>").append(Messages.getMessage(434)).append("</title></head><body><h1>").append(Messages.getMessage(434)).append("</h1>")
        .append("<p>").append(Messages.getMessage(433)).append("</p><i>").append(reason).append("</i><br /><br />")
        .append(Messages.getMessage(424)).append(": <a href='").append(link).append("' target='_blank'>").append(link).append("</a>")
        .append("<br /><br /><h2>").append(Messages.getMessage(432)).append("</h2><p>").append(Messages.getMessage(431)).append("</p>")
        .append("<br /><br /><a href='http://").append(theme.getWebsiteHost()).append("' target='_blank'>&copy;SampleSoft, ");
        theme.appendVersion(page);
        page.append("</a><br /><a href='mailto:").append(theme.getSupportEmail()).append(Messages.getMessage(1085)).append("'>").append(theme.getSupportEmail()).append("</a></body></html>");
        return page.toString();
    }

    /**
     * Takes the secure flag from the caller rather than from req. req.advertisingRule must be
     * non-null, because its three append methods fill the cells of a rule table. That table is
     * added as another li in the list that appendResourceInfo opened, and the "</ul></div>" after
     * it closes that list and block.
     */
    public static final String buildPropertiesPage (FetchRequest req, boolean secure) {
        String rootHref;
        if (secure) {
            rootHref = "https://samplesoft.example/";
        } else {
            StringBuilder href = new StringBuilder(30).append("http://");
            theme.appendHost(href);
            href.append('/');
            rootHref = href.toString();
        }
        StringBuilder page = HtmlUtil.createPageStart(Messages.getMessage(886), null, LocalizedLabels.rulesPage, LocalizedLabels.propertiesAnchor, rootHref);
        HtmlUtil.appendResourceInfo(page, req.url);
        AdvertisingRule rule = req.advertisingRule;
        page.append("<li>").append(Messages.getMessage(422)).append("<table><tr><th>").append(Messages.getMessage(419)).append("</th><td>");
        rule.appendFirstCell(page);
        page.append("</td></tr><tr><th>").append(Messages.getMessage(418)).append("</th><td>");
        rule.appendSecondCell(page);
        page.append("</td></tr><tr><th>").append(Messages.getMessage(417)).append("</th><td>");
        rule.appendThirdCell(page);
        page.append("</td></tr></table></li></ul></div><br /><table>");
        HtmlUtil.appendResourceRow(page, req, LocalizedLabels.rulesPage, LocalizedLabels.propertiesAnchor);
        page.append("</table></div></main>");
        HtmlUtil.appendFooter(page, rootHref, "/");
        return page.toString();
    }

    /**
     * Uses an XHTML Transitional doctype and a content-type meta with the given charset instead of
     * the shared HTML5 head. css is appended into main as given, followed by a GET form for
     * "/htmlValidator.html" prefilled with the escaped url. A null url makes escapeHtml return
     * null, and StringBuilder appends that as the text "null". The caller appends the rest of the
     * body, "</main>" and the footer.
     */
    public static final StringBuilder createValidatorStart(String charset, String css, String url) {
        StringBuilder page = new StringBuilder(10000);
        page.append("<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Transitional//EN\" \"http://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd\">\n<html><head><meta http-equiv='content-type' content='text/html;charset=").append(charset).append("' />");
        String title = Messages.getMessage(430);
        HtmlUtil.appendHead(page, title, '4', null, title, "/");
        page.append(css).append("<br /> <br />");
        page.append("<form action='/htmlValidator.html' method='get' accept-charset='UTF-8'> URL: <input type='text' name='url' size='50' value='").append(escapeHtml(url)).append("' /> <input type='submit' value='OK' /></form>");
        return page;
    }

    /**
     * The header link goes to the local start page with message 53 as its text, and the title
     * carries FeatureFlags.version. The body is messages 52 down to 46, in that order, each filled
     * with the product name and other values. Registered installs get an extra section, and the
     * footer leaves out the home link.
     */
    public static final String buildMainPage () {
        StringBuilder page = new StringBuilder(1000);
        page.append("<!doctype html>\n<html><head><meta charset='utf-8'/><meta name='viewport' content='width=device-width,initial-scale=1'/>\n<meta http-equiv='expires' content='0' /><meta http-equiv='cache-control' content='no-cache' /><meta http-equiv='pragma' content='no-cache' />\n");
        StringBuilder links = new StringBuilder(100);
        links.append("<a href='");
        theme.appendLocalUrl(links, LocalizedLabels.startPage, null);
        links.append("'>").append(Messages.getMessage(53)).append("</a>");
        String title = new StringBuilder(45).append("SampleSoft-WebAssistant ").append(FeatureFlags.version).append(" 2019/460").toString();
        appendHead(page, title, '8', null, links.toString(), "/");
        // For registered installs this is " class='private'", otherwise empty. It is passed as a
        // message argument so the messages can place it inside their own tags.
        String prv = FeatureFlags.registered ? " class='private'" : "";
        String[] productArgs = {FeatureFlags.productName, prv};
        // Message 50 also gets theme.installPath. Message 48 gets a link to "/update/?update=off"
        // only while theme.host2.pendingDirectories is non-null, and an empty string otherwise.
        page.append('\n').append(Messages.getMessage(52, new String[]{FeatureFlags.productName, prv})).append(Messages.getMessage(51, productArgs)).append(Messages.getMessage(50, new String[]{FeatureFlags.productName, theme.installPath})).append(Messages.getMessage(49, productArgs)).append(
               Messages.getMessage(48, new String[]{FeatureFlags.productName, prv, theme.host2.pendingDirectories == null ? "" : new StringBuilder("<a href='/update/?update=off'>").append(Messages.getMessage(144)).append("</a><br />").toString()})).append(
               Messages.getMessage(47, productArgs)).append(
               Messages.getMessage(46, prv));
        if(FeatureFlags.registered) {
            RegistrationInfo registration = FeatureFlags.registration;
            int messageNumber = 790;
            // Message 790 by default. 789 is used when the registration is not edition 1 and
            // feature 2 is enabled.
            if (!registration.isEdition(1) && FeatureFlags.isEnabled(2))
                messageNumber = 789;

            page.append("<br /><h1>").append(Messages.getMessage(792)).append("</h1><div>")
                .append(Messages.getMessage(messageNumber))
                .append("</div>");
        }
        page.append("</main>\n");
        // A null home makes appendFooter skip the home link, while "/" is still the icon prefix it
        // would use.
        HtmlUtil.appendFooter(page, "/", null);
        return page.toString();
    }

    /**
     * table is row markup supplied by the caller, wrapped in a table element unchanged. The header
     * link is a fixed "/" link rather than one built by theme.appendLocalUrl.
     */
    public static final String buildListPage (StringBuilder table) {
        StringBuilder page = new StringBuilder(1000);
        page.append("<!doctype html>\n<html><head><meta charset='utf-8'/><meta name='viewport' content='width=device-width,initial-scale=1'/>\n<meta http-equiv='expires' content='0' /><meta http-equiv='cache-control' content='no-cache' /><meta http-equiv='pragma' content='no-cache' />\n");
        String title = new StringBuilder(38).append("SampleSoft-WebAssistant ").append(FeatureFlags.version).append(" 2019/460").toString();
        StringBuilder links = new StringBuilder(50).append("<a href='/'>").append(Messages.getMessage(53)).append("</a>");
        HtmlUtil.appendHead(page, title, '8', null, links.toString(), "/");
        page.append("<table>").append(table).append("</table></main>\n");
        HtmlUtil.appendFooter(page, "/", "/");
        return page.toString();
    }

    public static String getTimestampQuery () {
        StringBuffer query = new StringBuffer(56);
        new SimpleDateFormat("yyyy-MMM-dd_HH.mm.ss").format(new Date(), query, new FieldPosition(0));
        query.append("&amp;v=2");
        String host = theme.getProxyAddress();
        if (!"127.0.0.1:8080".equals(host)) {
            query.append("&amp;ip=").append(host);
        }
        return query.toString();
    }

    /**
     * browserType selects the instructions. 1 shows message 37, with a help link inside it unless
     * blocker is set, then message 34. 2 to 4 share one block that differs only in its
     * configuration page prefix. The other types form LAN, online dial-up and offline dial-up
     * variants for three browser families: 5, 8 and 11 are LAN, 6, 10 and 13 are online dial-up,
     * and 7, 9 and 12 are offline dial-up. Any other value adds no body text, leaving just head,
     * header and footer.
     */
    public static final String buildBrowserHelpPage (int browserType, boolean blocker) {
        StringBuilder page = new StringBuilder(1000);
        page.append("<!doctype html>\n<html><head><meta charset='utf-8'/><meta name='viewport' content='width=device-width,initial-scale=1'/>\n<meta http-equiv='expires' content='0' /><meta http-equiv='cache-control' content='no-cache' /><meta http-equiv='pragma' content='no-cache' />\n");
        String title = new StringBuilder(45).append("SampleSoft-WebAssistant ").append(FeatureFlags.version).append(" 2019/460").toString();
        appendHead(page, title, '9', null, Messages.getMessage(38, "HTTP"), "/");
        String query = getTimestampQuery();
        // Cases 2 to 13 follow one pattern. First comes an intro message: 26 for LAN and types 2
        // to 4, 24 for online dial-up, or 25 with the proxy page link for offline dial-up. Then
        // message 23 with "http", the product name, a check name and the timestamp query; 22, or
        // 21 for online; 20 with the proxy configuration page; and 18. The non-offline cases add
        // 17 only for registered installs. The offline cases instead end with 16, naming the
        // matching online check.
        switch (browserType) {
            case 1:
            {
                String home = blocker ? "" : Messages.getMessage(36, theme.helpUrl);
                page.append(Messages.getMessage(37, new String[]{FeatureFlags.productName, home})).append(Messages.getMessage(34));
                break;
            }
            case 2:
            case 3:
            case 4:
            {
                // Type 3 and type 4 each get their own page-name prefix, and 2 gets the generic
                // "Browser". resolveUrl then receives two page names built from that prefix,
                // ending in "ProxyConfiguration" and "ProxyKonfiguration".
                String config = browserType == 3 ? "Firefox" : browserType == 4 ? "OperaClassic" : "Browser";
                page.append(Messages.getMessage(26)).append(Messages.getMessage(23, new CharSequence[]{"http", FeatureFlags.productName, "checkBrowser", query})).append(Messages.getMessage(22, "HTTP")).append(Messages.getMessage(20, new String[]{"HTTP", theme.resolveUrl(new String[]{config + "ProxyConfiguration", config + "ProxyKonfiguration"}, null)})).append(Messages.getMessage(18));
                if(FeatureFlags.registered)
                    page.append(Messages.getMessage(17, FeatureFlags.productName));
                break;
            }
            case 5:
            {
                page.append(Messages.getMessage(26)).append(Messages.getMessage(23, new CharSequence[]{"http", FeatureFlags.productName, "checkEdgeChromeOperaLan", query})).append(Messages.getMessage(22, "HTTP")).append(Messages.getMessage(20, new String[]{"HTTP", theme.resolveUrl(LocalizedLabels.edgeChromeOperaLanPage, null)})).append(Messages.getMessage(18));
                if (FeatureFlags.registered)
                    page.append(Messages.getMessage(17, FeatureFlags.productName));
                break;
            }
            case 6:
            {
                page.append(Messages.getMessage(24)).append(Messages.getMessage(23, new CharSequence[]{"http", FeatureFlags.productName, "checkEdgeChromeOperaDialUpOnline", query})).append(Messages.getMessage(21, "HTTP")).append(Messages.getMessage(20, new String[]{"HTTP", theme.resolveUrl(LocalizedLabels.edgeChromeOperaDialUpPage, LocalizedLabels.onlineAnchor)})).append(Messages.getMessage(18));
                if (FeatureFlags.registered)
                    page.append(Messages.getMessage(17, FeatureFlags.productName));
                break;
            }
            case 7:
            {
                String proxy = theme.resolveUrl(LocalizedLabels.edgeChromeOperaDialUpPage, null);
                page.append(Messages.getMessage(25, proxy)).append(Messages.getMessage(23, new CharSequence[]{"http", FeatureFlags.productName, "checkEdgeChromeOperaDialUpOffline", query})).append(Messages.getMessage(22, "HTTP")).append(Messages.getMessage(20, new String[]{"HTTP", proxy})).append(Messages.getMessage(18)).append(Messages.getMessage(16, "EdgeChromeOperaDialUpOnline"));
                break;
            }
            case 8:
            {
                page.append(Messages.getMessage(26)).append(Messages.getMessage(23, new CharSequence[]{"http", FeatureFlags.productName, "checkInternetExplorerWindowsLan", query})).append(Messages.getMessage(22, "HTTP")).append(Messages.getMessage(20, new String[]{"HTTP", theme.resolveUrl(LocalizedLabels.internetExplorerLanPage, null)})).append(Messages.getMessage(18));
                if (FeatureFlags.registered)
                    page.append(Messages.getMessage(17, FeatureFlags.productName));
                break;
            }
            case 9:
            {
                String proxy = theme.resolveUrl(LocalizedLabels.internetExplorerDialUpPage, null);
                page.append(Messages.getMessage(25, proxy)).append(Messages.getMessage(23, new CharSequence[]{"http", FeatureFlags.productName, "checkInternetExplorerWindowsDialUpOffline", query})).append(Messages.getMessage(22, "HTTP")).append(Messages.getMessage(20, new String[]{"HTTP", proxy})).append(Messages.getMessage(18)).append(Messages.getMessage(16, "InternetExplorerWindowsDialUpOnline"));
                break;
            }
            case 10:
            {
                String proxy = theme.resolveUrl(LocalizedLabels.internetExplorerDialUpPage, LocalizedLabels.onlineAnchor);
                page.append(Messages.getMessage(24)).append(Messages.getMessage(23, new CharSequence[]{"http", FeatureFlags.productName, "checkInternetExplorerWindowsDialUpOnline", query})).append(Messages.getMessage(21, "HTTP")).append(Messages.getMessage(20, new String[]{"HTTP", proxy})).append(Messages.getMessage(18));
                if (FeatureFlags.registered)
                    page.append(Messages.getMessage(17, FeatureFlags.productName));
                break;
            }
            case 11:
            {
                page.append(Messages.getMessage(26)).append(Messages.getMessage(23, new CharSequence[]{"http", FeatureFlags.productName, "checkSafariLan", query})).append(Messages.getMessage(22, "HTTP")).append(Messages.getMessage(20, new String[]{"HTTP", theme.resolveUrl(LocalizedLabels.safariLanPage, null)})).append(Messages.getMessage(18));
                if (FeatureFlags.registered)
                    page.append(Messages.getMessage(17, FeatureFlags.productName));
                break;
            }
            case 12:
            {
                String proxy = theme.resolveUrl(LocalizedLabels.safariDialUpPage, null);
                page.append(Messages.getMessage(25, proxy)).append(Messages.getMessage(23, new CharSequence[]{"http", FeatureFlags.productName, "checkSafariDialUpOffline", query})).append(Messages.getMessage(22, "HTTP")).append(Messages.getMessage(20, new String[]{"HTTP", proxy})).append(Messages.getMessage(18)).append(Messages.getMessage(16, "SafariDialUpOnline"));
                break;
            }
            case 13:
            {
                String proxy = theme.resolveUrl(LocalizedLabels.safariDialUpPage, LocalizedLabels.onlineAnchor);
                page.append(Messages.getMessage(24)).append(Messages.getMessage(23, new CharSequence[]{"http", FeatureFlags.productName, "checkSafariDialUpOnline", query})).append(Messages.getMessage(21, "HTTP")).append(Messages.getMessage(20, new String[]{"HTTP", proxy})).append(Messages.getMessage(18));
                if (FeatureFlags.registered)
                    page.append(Messages.getMessage(17, FeatureFlags.productName));
                break;
            }
        }
        page.append("</main>\n");
        HtmlUtil.appendFooter(page, "/", "/");
        return page.toString();
    }

    /**
     * Uses the same browserType numbering and message pattern as buildBrowserHelpPage, with
     * "https" and "HTTPS" as the arguments. Each case from 2 on also adds message 19 with a
     * certificate page link. That page is the shared https protocol page for types 2 to 4 and a
     * browser-family https page for 5 to 13. Message 17 is added without any registration check to
     * every case except 1 and the offline cases 7, 9 and 12. Case 1 uses message 35 instead of 37
     * and has no blocker choice.
     */
    public static final String buildHttpsHelpPage (int browserType) {
        StringBuilder page = new StringBuilder(1000);
        page.append("<!doctype html>\n<html><head><meta charset='utf-8'/><meta name='viewport' content='width=device-width,initial-scale=1'/>\n<meta http-equiv='expires' content='0' /><meta http-equiv='cache-control' content='no-cache' /><meta http-equiv='pragma' content='no-cache' />\n");
        String title = new StringBuilder(38).append("SampleSoft-WebAssistant ").append(FeatureFlags.version).append(" 2019/460").toString();
        appendHead(page, title, '9', null, Messages.getMessage(38, "HTTPS"), "/");
        // Resolved once before the switch from two page names; cases 2 to 4 use it for message 19.
        String cert = theme.resolveUrl(new String[] {"ProtocolHttps", "ProtokollHttps"}, null);
        String query = getTimestampQuery();
        switch (browserType) {
            case 1:
            {
                page.append(Messages.getMessage(35, FeatureFlags.productName)).append(Messages.getMessage(34));
                break;
            }
            case 2:
            case 3:
            case 4:
            {
                String config = browserType == 3 ? "Firefox" : browserType == 4 ? "OperaClassic" : "Browser";
                String proxy = theme.resolveUrl(new String[]{config + "ProxyConfiguration", config + "ProxyKonfiguration"}, null);
                page.append(Messages.getMessage(26)).append(Messages.getMessage(23, new CharSequence[]{"https", FeatureFlags.productName, "checkBrowser", query})).append(Messages.getMessage(22, "HTTPS")).append(Messages.getMessage(20, new String[]{"HTTPS", proxy})).append(Messages.getMessage(19, cert)).append(Messages.getMessage(18)).append(Messages.getMessage(17, FeatureFlags.productName));
                break;
            }
            case 5:
            {
                String proxy = theme.resolveUrl(LocalizedLabels.edgeChromeOperaLanPage, null);
                page.append(Messages.getMessage(26)).append(Messages.getMessage(23, new CharSequence[]{"https", FeatureFlags.productName, "checkEdgeChromeOperaLan", query})).append(Messages.getMessage(22, "HTTPS")).append(Messages.getMessage(20, new String[]{"HTTPS", proxy})).append(Messages.getMessage(19, theme.resolveUrl(LocalizedLabels.edgeChromeOperaHttpsPage, null))).append(Messages.getMessage(18)).append(Messages.getMessage(17, FeatureFlags.productName));
                break;
            }
            case 6:
            {
                String proxy = theme.resolveUrl(LocalizedLabels.edgeChromeOperaDialUpPage, LocalizedLabels.onlineAnchor);
                page.append(Messages.getMessage(24)).append(Messages.getMessage(23, new CharSequence[]{"https", FeatureFlags.productName, "checkEdgeChromeOperaDialUpOnline", query})).append(Messages.getMessage(21, "HTTPS")).append(Messages.getMessage(20, new String[]{"HTTPS", proxy})).append(Messages.getMessage(19, theme.resolveUrl(LocalizedLabels.edgeChromeOperaHttpsPage, null))).append(Messages.getMessage(18)).append(Messages.getMessage(17, FeatureFlags.productName));
                break;
            }
            case 7:
            {
                String proxy = theme.resolveUrl(LocalizedLabels.edgeChromeOperaDialUpPage, null);
                page.append(Messages.getMessage(25, proxy)).append(Messages.getMessage(23, new CharSequence[]{"https", FeatureFlags.productName, "checkEdgeChromeOperaDialUpOffline", query})).append(Messages.getMessage(22, "HTTPS")).append(Messages.getMessage(20, new String[]{"HTTPS", proxy})).append(Messages.getMessage(19, theme.resolveUrl(LocalizedLabels.edgeChromeOperaHttpsPage, null))).append(Messages.getMessage(18)).append(Messages.getMessage(16, "EdgeChromeOperaDialUpOnline"));
                break;
            }
            case 8:
            {
                String proxy = theme.resolveUrl(LocalizedLabels.internetExplorerLanPage, null);
                page.append(Messages.getMessage(26)).append(Messages.getMessage(23, new CharSequence[]{"https", FeatureFlags.productName, "checkInternetExplorerWindowsLan", query})).append(Messages.getMessage(22, "HTTPS")).append(Messages.getMessage(20, new String[]{"HTTPS", proxy})).append(Messages.getMessage(19, theme.resolveUrl(LocalizedLabels.internetExplorerHttpsPage, null))).append(Messages.getMessage(18)).append(Messages.getMessage(17, FeatureFlags.productName));
                break;
            }
            case 9:
            {
                String proxy = theme.resolveUrl(LocalizedLabels.internetExplorerDialUpPage, null);
                page.append(Messages.getMessage(25, proxy)).append(Messages.getMessage(23, new CharSequence[]{"https", FeatureFlags.productName, "checkInternetExplorerWindowsDialUpOffline", query})).append(Messages.getMessage(22, "HTTPS")).append(Messages.getMessage(20, new String[]{"HTTPS", proxy})).append(Messages.getMessage(19, theme.resolveUrl(LocalizedLabels.internetExplorerHttpsPage, null))).append(Messages.getMessage(18)).append(Messages.getMessage(16, "InternetExplorerWindowsDialUpOnline"));
                break;
            }
            case 10:
            {
                String proxy = theme.resolveUrl(LocalizedLabels.internetExplorerDialUpPage, LocalizedLabels.onlineAnchor);
                page.append(Messages.getMessage(24)).append(Messages.getMessage(23, new CharSequence[]{"https", FeatureFlags.productName, "checkInternetExplorerWindowsDialUpOnline", query})).append(Messages.getMessage(21, "HTTPS")).append(Messages.getMessage(20, new String[]{"HTTPS", proxy})).append(Messages.getMessage(19, theme.resolveUrl(LocalizedLabels.internetExplorerHttpsPage, null))).append(Messages.getMessage(18)).append(Messages.getMessage(17, FeatureFlags.productName));
                break;
            }
            case 11:
            {
                String proxy = theme.resolveUrl(LocalizedLabels.safariLanPage, null);
                page.append(Messages.getMessage(26)).append(Messages.getMessage(23, new CharSequence[]{"https", FeatureFlags.productName, "checkSafariLan", query})).append(Messages.getMessage(22, "HTTPS")).append(Messages.getMessage(20, new String[]{"HTTPS", proxy})).append(Messages.getMessage(19, theme.resolveUrl(LocalizedLabels.safariHttpsPage, null))).append(Messages.getMessage(18)).append(Messages.getMessage(17, FeatureFlags.productName));
                break;
            }
            case 12:
            {
                String proxy = theme.resolveUrl(LocalizedLabels.safariDialUpPage, null);
                page.append(Messages.getMessage(25, proxy)).append(Messages.getMessage(23, new CharSequence[]{"https", FeatureFlags.productName, "checkSafariDialUpOffline", query})).append(Messages.getMessage(22, "HTTPS")).append(Messages.getMessage(20, new String[]{"HTTPS", proxy})).append(Messages.getMessage(19, theme.resolveUrl(LocalizedLabels.safariHttpsPage, null))).append(Messages.getMessage(18)).append(Messages.getMessage(16, "SafariDialUpOnline"));
                break;
            }
            case 13:
            {
                String proxy = theme.resolveUrl(LocalizedLabels.safariDialUpPage, LocalizedLabels.onlineAnchor);
                page.append(Messages.getMessage(24)).append(Messages.getMessage(23, new CharSequence[]{"https", FeatureFlags.productName, "checkSafariDialUpOnline", query})).append(Messages.getMessage(21, "HTTPS")).append(Messages.getMessage(20, new String[]{"HTTPS", proxy})).append(Messages.getMessage(19, theme.resolveUrl(LocalizedLabels.safariHttpsPage, null))).append(Messages.getMessage(18)).append(Messages.getMessage(17, FeatureFlags.productName));
                break;
            }
        }
        page.append("</main>\n");
        HtmlUtil.appendFooter(page, "/", "/");
        return page.toString();
    }

    /**
     * Returns a complete page, not only styles: the shared head, an inline style sheet and message
     * as the body, inserted as given. secure changes only the colour of the 1em body border, green
     * when true and dark red otherwise.
     */
    public static String getErrorStyle(String message, boolean secure) {
        return new StringBuilder(1000).append("<!doctype html>\n<html><head><meta charset='utf-8'/><meta name='viewport' content='width=device-width,initial-scale=1'/>\n<meta http-equiv='expires' content='0' /><meta http-equiv='cache-control' content='no-cache' /><meta http-equiv='pragma' content='no-cache' />\n<style type='text/css'>\nbody{margin:0;border:1em solid #")
            .append(secure ? "49B53B" : "900")
            .append(";padding:1em 0 0 1em;font-family:Roboto,Verdana,sans-serif;font-size:0.8em;line-height:1.5em}h1{margin:0;padding:1em 0 0.5em 0;font-weight:bold;font-size:1.4em}div{margin:0;padding:0 0 1em 30px}ol{margin:0;padding:0 0 0 1.5em}ul{margin:0;padding:0;list-style-type:square}ol li{margin:0;padding:0 0 1em 0}ul li{margin:0;padding:0 0 0.2em 0}a{text-decoration:underline;color:#00F}dfn{font-style:normal;font-weight:normal;color:#666}</style></head><body>\n")
            .append(message)
            .append("</body></html>").toString();
    }

    /**
     * Builds an HTML fragment: the message for title, then a borderless table with a fixed build
     * row, a spacer row and the escaped url. A size row appears only when contentLength is above
     * 0, so 0 or a negative value leaves it out. An Info row appears only when content is non-null
     * and non-empty, with content inserted as given.
     */
    public static final String buildInfoTable (int title, String url, int contentLength, String content) {
        StringBuilder page = new StringBuilder(1000);
        page.append("<html>").append(Messages.getMessage(title)).append("<br><br>")
            .append("<table border='0' cellpadding='0' cellspacing='0'><tr><td nowrap>").append(Messages.getMessage(623)).append("&nbsp;</td><td>2019/460</td></tr><tr><td>&nbsp;</td><td>&nbsp;</td></tr><tr><td nowrap>").append(Messages.getMessage(625)).append("&nbsp;</td><td>").append(escapeHtml(url)).append("</td></tr>");
        if (contentLength > 0)
            page.append("<tr><td nowrap>").append(Messages.getMessage(624)).append("&nbsp;</td><td>").append(contentLength).append(" Bytes</td></tr>");
        if (content != null && !content.isEmpty())
            page.append("<tr><td>&nbsp;</td><td>&nbsp;</td></tr><tr><td>Info:&nbsp;</td><td>").append(content).append("</td></tr>");
        page.append("</table>");
        return page.toString();
    }

    public static final void appendFooter (StringBuilder html, String path, String home) {
        html.append("<footer>");
        if(home != null) {
            html.append("<a class='b' href='http://");
            theme.appendHost(html);
            html.append(home).append("' target='_top'><img src='").append(path).append("18.png' alt='home'/>").append(Messages.getMessage(53)).append("</a>");
        }
        html.append("<a class='c' href='http://").append(theme.getWebsiteHost()).append("' target='_top'>&copy;SampleSoft, ");
        theme.appendVersion(html);
        html.append("</a><a class='m' href='mailto:").append(theme.getSupportEmail()).append(Messages.getMessage(1085)).append("'>").append(theme.getSupportEmail()).append("</a></footer></body></html>");
    }

    /**
     * The title comes from message header, and message detail is written into main through
     * Messages.appendMessage with no arguments. href serves as the page's file prefix and header
     * link in createPageStart and as the footer icon prefix, and the footer home path is "/".
     */
    public static String buildErrorPage (int header, String[] links, String[] anchors, int detail, String href) {
        StringBuilder buf;
        Messages.appendMessage(buf = createPageStart(Messages.getMessage(header), null, links, anchors, href), detail, null);
        buf.append("</main>\n");
        HtmlUtil.appendFooter(buf, href, "/");
        return buf.toString();
    }

    /**
     * Links the numbered sheet: path "/" with id '4' gives "/4.css". Only id '4' also links
     * "2.css" for print. content, when non-null, is appended inside head as given; createPageStart
     * passes its description here.
     */
    private static void appendStylesheetLinks (StringBuilder html, String path, char id, String content) {
        html.append("<link rel='stylesheet' type='text/css' href='").append(path).append(id).append(".css' />");
        if ('4' == id) {
            html.append("<link rel='stylesheet' type='text/css' href='").append(path).append("2.css' media='print' />");
        }
        if (content != null) {
            html.append(content);
        }
    }

    /**
     * The icon file is looked up under the same prefix as the style sheets, e.g. "/favicon.ico"
     * for path "/".
     */
    private static void appendFavicon (StringBuilder html, String path) {
        html.append("<link rel='shortcut icon' href='").append(path).append("favicon.ico'/>");
    }

    /**
     * Returns null for null input. Both quote kinds are escaped, so the result fits the
     * single-quoted attributes used throughout this class as well as element text. The 16 extra
     * characters of capacity absorb a few expansions before the builder has to grow. Example: "a<b
     * & 'c'" becomes "a&lt;b &amp; &#39;c&#39;".
     */
    static String escapeHtml (CharSequence text) {
        if (text == null) {
            return null;
        }
        StringBuilder out = new StringBuilder(text.length() + 16);
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '&': out.append("&amp;"); break;
                case '<': out.append("&lt;"); break;
                case '>': out.append("&gt;"); break;
                case '"': out.append("&quot;"); break;
                case '\'': out.append("&#39;"); break;
                // Any other character, including non-ASCII text and control characters, is copied
                // unchanged.
                default: out.append(c);
            }
        }
        return out.toString();
    }

    /**
     * The body is message 407. The header shows label as a link to the local page from urlParts
     * and anchors, and label is also the title. Sheet '6' is linked. path is the prefix for
     * styles, favicon and the footer icon, and the footer has no home link.
     */
    public static final String buildLinkPage (String label, String[] urlParts, String[] anchors, String path) {
        StringBuilder page = new StringBuilder(500);
        page.append("<!doctype html>\n<html><head><meta charset='utf-8'/><meta name='viewport' content='width=device-width,initial-scale=1'/>\n<meta http-equiv='expires' content='0' /><meta http-equiv='cache-control' content='no-cache' /><meta http-equiv='pragma' content='no-cache' />\n");
        StringBuilder links = new StringBuilder(100);
        links.append("<a href='");
        theme.appendLocalUrl(links, urlParts, anchors);
        links.append("'>").append(label).append("</a>");
        appendHead(page, label, '6', null, links.toString(), path);
        page.append(Messages.getMessage(407)).append("</main>");
        appendFooter(page, path, null);
        return page.toString();
    }

    /**
     * The header links to the help page's history anchor. The body starts with the heading from
     * message 383 and a legend of five paragraphs using the classes a, u, c, l and e. The returned
     * page ends inside an open div under a second heading, message 377. The caller appends the
     * remaining content, closes that div and main, and adds the footer.
     */
    public static final String buildHelpPage(int header) {
        String title = Messages.getMessage(header);
        StringBuilder page = new StringBuilder(500);
        page.append("<!doctype html>\n<html><head><meta charset='utf-8'/><meta name='viewport' content='width=device-width,initial-scale=1'/>\n<meta http-equiv='expires' content='0' /><meta http-equiv='cache-control' content='no-cache' /><meta http-equiv='pragma' content='no-cache' />\n");
        StringBuilder links = new StringBuilder(100);
        links.append("<a href='");
        theme.appendLocalUrl(links, LocalizedLabels.helpPage, LocalizedLabels.historyAnchor);
        links.append("'>").append(title).append("</a>");
        appendHead(page, title, '6', null, links.toString(), "/");
        page.append("<h1>").append(Messages.getMessage(383)).append("</h1><div>\n").
            append("<p class='a'>").append(Messages.getMessage(382)).append("</p> ").
            append("<p class='u'>").append(Messages.getMessage(381)).append("</p> ").
            append("<p class='c'>").append(Messages.getMessage(380)).append("</p> ").
            append("<p class='l'>").append(Messages.getMessage(379)).append("</p> ").
            append("<p class='e'>").append(Messages.getMessage(378)).append("</p>").
            append("<br /><br /></div>\n").
            append("<h1>").append(Messages.getMessage(377)).append("</h1><div>\n");
        return page.toString();
    }
}
