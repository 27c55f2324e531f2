/*
 * Writes an HTTP response to the channel taken from the inbound request: a status line, the MIME
 * headers, a blank line, then a body sent through either a ServletOutputStream or a PrintWriter,
 * never both. Header and cookie calls only change the shared MIMEHeaders until something flushes
 * them. flushHeaders writes the status line and headers at most once, guarded by flushedHeaders.
 * flushBuffer sets committed, and after that resetBuffer and reset refuse to run. setBufferSize
 * must be called before a stream or writer is obtained, because getOutputStream reads it once when
 * it builds the stream.
 */
package electric.servlet;

import electric.net.channel.IChannel;
import electric.servlet.cookies.Cookies;
import electric.servlet.streams.BufferedServletOutput;
import electric.servlet.streams.ServletOutput;
import electric.util.http.IHTTPConstants;
import electric.util.mime.MIMEHeaders;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.Locale;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletResponse;

/**
 * this class is responsible for writing out an http response, it takes into
 * account all the protocol rules and leaves the caller to just enter the data.
 */
public final class OutboundHTTPResponse implements HttpServletResponse, IHTTPConstants
{

    private IChannel channel;
    private Config config;
    private String version = "HTTP/1.1";
    private int status = SC_OK;
    private String message = "OK";
    private MIMEHeaders headers;
    private int bufferSize;
    private ServletOutputStream outputStream = null;
    private PrintWriter writer = null;

    /**
     * Set by flushHeaders so that repeated flushes emit the status line and headers only once.
     */
    private boolean flushedHeaders = false;
    /**
     * Becomes true on the first flushBuffer and never goes back to false; resetBuffer checks it.
     */
    private boolean committed = false;

    public OutboundHTTPResponse()
    {
        headers = new MIMEHeaders();
    }

    /**
     * Shares the request's channel and registers this response with the request, so both sides
     * refer to each other.
     */
    public OutboundHTTPResponse(InboundHTTPRequest in)
    {
        headers = new MIMEHeaders();
        channel = in.getChannel();
        in.setHTTPResponse(this);
    }

    public String toString()
    {
        StringBuffer buf = new StringBuffer();
        // Uses a bare newline and no blank line, so this text is for display and differs from the
        // bytes writeHeaders puts on the wire.
        buf.append(version).append(' ').append(status).append(' ').append(message).append('\n');
        buf.append(headers.toString());

        return buf.toString();
    }

    public IChannel getChannel()
    {
        return channel;
    }

    public void setChannel(IChannel channel)
    {
        this.channel = channel;
    }

    public void setConfig(Config config)
    {
        this.config = config;
    }

    public void setVersion(String version)
    {
        this.version = version;
    }

    public int getContentLength()
    {
        return headers.getContentLength();
    }

    public void setContentLength(int size)
    {
        headers.setContentLength(size);
    }

    public void setContentType(String type)
    {
        headers.setContentType(type);
    }

    public String getCharacterEncoding()
    {
        return headers.getCharacterEncoding();
    }

    public void flushHeaders() throws IOException
    {
        if (flushedHeaders) return;
        writeHeaders();
        flushedHeaders = true;
    }

    /**
     * Writes unconditionally, unlike flushHeaders, so calling it directly can send the headers
     * twice. The order is the status line (for example "HTTP/1.1 200 OK"), EOL, each header, then
     * one more EOL for the blank line that ends the header block.
     */
    public void writeHeaders() throws IOException
    {
        OutputStream out = channel.getOutputStream();

        // getBytes with no argument uses the platform default charset for the version, status and
        // message.
        out.write(version.getBytes());
        out.write(' ');
        out.write(Integer.toString(status).getBytes());
        out.write(' ');
        out.write(message.getBytes());

        out.write(EOL);
        headers.writeHeaders(out);

        //blank line after headers
        out.write(EOL);
    }

    public MIMEHeaders getHeaders()
    {
        return headers;
    }

    //HTTPServletResponse

    public void clearHeaders()
    {
        headers.clearHeaders();
    }

    public String getHeader(String name)
    {
        return headers.getHeader(name);
    }

    public boolean containsHeader(String name)
    {
        return headers.containsHeader(name);
    }

    public void setHeader(String name, String value)
    {
        headers.setHeader(name, value);
    }

    public void addHeader(String name, String value)
    {
        headers.addHeader(name, value);
    }

    public int getIntHeader(String name)
    {
        return headers.getIntHeader(name);
    }

    public void setIntHeader(String name, int value)
    {
        headers.setIntHeader(name, value);
    }

    public void addIntHeader(String name, int value)
    {
        headers.addIntHeader(name, value);
    }

    public void setDateHeader(String name, long date)
    {
        headers.setDateHeader(name, date);
    }

    public void addDateHeader(String name, long date)
    {
        headers.addDateHeader(name, date);
    }

    public Enumeration getLocales()
    {
        return null;
    }

    public void setLocale(Locale locale)
    {
        setHeader("Accept-Language", locale.toString());
    }

    public Locale getLocale()
    {
        // getLocales returns null here, so this always falls back to Locale.getDefault().
        Enumeration locales = getLocales();
        return (locales == null) ? Locale.getDefault() : (Locale) locales.nextElement();
    }

    public void reset() throws IllegalStateException
    {
        // resetBuffer runs first, so a committed response throws before any header is cleared.
        resetBuffer();
        clearHeaders();
    }

    public void resetBuffer() throws IllegalStateException
    {
        if (committed) throw new IllegalStateException("cannot reset after flush");
        // Only a buffered stream holds bytes that can be discarded; with an unbuffered stream,
        // with a writer, or with nothing obtained yet, no body data is dropped.
        if (outputStream instanceof BufferedServletOutput)
        {
            BufferedServletOutput out = (BufferedServletOutput) outputStream;
            out.resetBuffer();
        }
    }

    public void flushBuffer() throws IOException
    {
        // Flushing goes through the stream or the writer when one exists. Only when neither has
        // been obtained are the headers flushed directly and the raw channel flushed. In every
        // branch the response ends up committed.
        if (outputStream != null)
        {
            outputStream.flush();
        }
        else if (writer != null)
        {
            writer.flush();
        }
        else
        {
            flushHeaders();
            channel.getOutputStream().flush();
        }
        committed = true;
    }

    public boolean isCommitted()
    {
        return committed;
    }

    public int getBufferSize()
    {
        return bufferSize;
    }

    public void setBufferSize(int bufferSize)
    {
        if (writer != null) throw new IllegalStateException(
                "cannot set buffer once writer has been obtained");
        if (outputStream != null) throw new IllegalStateException(
                "cannot set buffer once output stream has been obtained");
        // A value of 0 makes getOutputStream return an unbuffered ServletOutput; any other value
        // wraps it in a BufferedServletOutput of that size.
        this.bufferSize = bufferSize;
    }

    public int getStatus()
    {
        return status;
    }

    public void setStatus(int sc)
    {
        // The reason phrase comes from HTTPError, so for example setStatus(404) also replaces the
        // message that writeHeaders sends.
        setStatus(sc, HTTPError.getStatusMessage(sc));
    }

    public void setStatus(int sc, String sm)
    {
        status = sc;
        message = sm;
    }

    public void sendError(int sc)
    {
        sendError(sc, HTTPError.getStatusMessage(sc));
    }

    public void sendError(int sc, String message)
    {
        setStatus(sc, message);
        this.message = message;
    }

    public void addCookie(Cookie cookie)
    {
        // Version 0 cookies go out as Set-Cookie and later versions as Set-Cookie2.
        // Cookies.toString picks the matching format from the same version number.
        if (cookie.getVersion() == 0)
        {
            addHeader("Set-Cookie", Cookies.toString(cookie));
        }
        else
        {
            addHeader("Set-Cookie2", Cookies.toString(cookie));
        }
    }

    public String encodeRedirectURL(String url)
    {
        return null;
    }

    public String encodeRedirectUrl(String url)
    {
        return encodeRedirectURL(url);
    }

    public String encodeURL(String url)
    {
        return null;
    }

    public String encodeUrl(String url)
    {
        return encodeURL(url);
    }

    public void sendRedirect(String location) throws IOException
    {
        // Sets 302 and a Location header, then a short HTML body. The content length is set from
        // the byte count before the first write, so it is part of the headers. flushBuffer then
        // commits the response.
        setStatus(SC_MOVED_TEMPORARILY);
        setHeader("Location", location);
        StringBuffer message = new StringBuffer();
        // The location is escaped because it is placed inside an href attribute; for example a"b
        // becomes a&quot;b.
        message.append("redirect to <a href=\"").append(escapeHTML(location)).append("\"/>");
        byte[] bytes = message.toString().getBytes();
        setContentLength(bytes.length);
        getOutputStream().write(bytes);
        flushBuffer();
    }

    /**
     * Replaces the five characters & < > " and ' with entities and copies everything else. For
     * example "<a&b>" becomes "&lt;a&amp;b&gt;". A null input returns null.
     */
    public static String escapeHTML(String text)
    {
        if (text == null) return null;
        StringBuffer buf = new StringBuffer(text.length());
        for (int i = 0; i < text.length(); i++)
        {
            char c = text.charAt(i);
            switch (c)
            {
                case '&': buf.append("&amp;"); break;
                case '<': buf.append("&lt;"); break;
                case '>': buf.append("&gt;"); break;
                case '"': buf.append("&quot;"); break;
                case '\'': buf.append("&#39;"); break;
                default: buf.append(c);
            }
        }
        return buf.toString();
    }

    public ServletOutputStream getOutputStream() throws IOException
    {
        // Repeated calls return the same stream. Calling this after getWriter throws, because the
        // two outputs cannot both be used.
        if (outputStream != null) return outputStream;
        if (writer != null) throw new IllegalStateException(
                "getWriter already called on this ServletResponse");

        OutputStream out = channel.getOutputStream();
        if (bufferSize == 0)
        {
            outputStream = new ServletOutput(this, out);
        }
        else
        {
            outputStream = new BufferedServletOutput(new ServletOutput(this, out), bufferSize);
        }
        return outputStream;
    }

    public PrintWriter getWriter() throws IOException
    {
        if (writer != null) return writer;
        if (outputStream != null) throw new IllegalStateException(
                "getOutputStream already called on this ServletResponse");

        // The encoding comes from the Content-Type header. When it is null, OutputStreamWriter
        // uses the platform default charset.
        String encoding = getCharacterEncoding();
        ServletOutput out = new ServletOutput(this, channel.getOutputStream());
        if (encoding == null) writer = new PrintWriter(new OutputStreamWriter(out));
        else writer = new PrintWriter(new OutputStreamWriter(out, encoding));
        return writer;
    }

}
