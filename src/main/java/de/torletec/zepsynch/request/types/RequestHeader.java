/*
 * The header of a sync request, mapped to a header XML element by Simple XML. Because strict is
 * false, unknown elements are skipped when reading.
 */
package de.torletec.zepsynch.request.types;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "header", strict = false)
public class RequestHeader {
    @Element(required = true)
    public int api;

    @Element(required = true)
    public int appApi;

    /**
     * As an int, version always holds a value, so required = false only matters when reading.
     */
    @Element(required = false)
    public int version;

    /**
     * data = true writes the zepkunde value as a CDATA section.
     */
    @Element(data = true, required = true)
    public String zepkunde;

    @Element(required = false)
    public String user      = null;

    @Element(required = false)
    public String pwd       = null;

    @Element
    public String requestType       = "";

    @Element(required = false)
    public String action    = "";

    @Element(required=false)
    public String locale     = "";

    @Element
    public int debug        = 0;
}
