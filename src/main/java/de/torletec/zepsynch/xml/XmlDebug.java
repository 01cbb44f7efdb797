/*
 * Holds one debug setting, read from the tag's attributes, and when executed writes it into the
 * app's sync settings.
 */
package de.torletec.zepsynch.xml;

import de.torletec.zepsynch.settings.ZepSynchSettings;

import java.util.Map;

public class XmlDebug extends XmlElement
{
	public String name;
	public String state;
	public String host;

	public XmlDebug(Map<String, String> attributes)
	{
		if(attributes.containsKey("name")) name = attributes.get("name");
		if(attributes.containsKey("state")) state = attributes.get("state");
		if(attributes.containsKey("host")) host = attributes.get("host");
	}

	@Override
	protected void startElement(XmlParser parser, String name, Map<String, String> attributes)
	{
		super.startElement(parser, name, attributes);

		if(myElementName().equals(name)) return;

		if("name".equals(name)) {
			this.name = currentStringValue();
		}
		else if("state".equals(name)) {
			this.state = currentStringValue();
		}
		else if("host".equals(name)) {
			this.host = currentStringValue();
		}
		else
		{
			// elements for debugging, not used in release:
			elementNotHandled(name);
		}

	}

	public void execute()
	{
		// Only the names "debug" and "phpDebug" have an effect. A state of "1" turns the flag on,
		// and any other value, including null, turns it off.
		if("debug".equals(name))
		{
			ZepSynchSettings.get().setDebug("1".equals(state));
		}
		if("phpDebug".equals(name))
		{
			ZepSynchSettings.get().setPhpDebug("1".equals(state));
			// For phpDebug the host is also passed to the settings.
			ZepSynchSettings.get().setPhpDebug(host, 0);
		}
	}

	@Override
	protected String myElementName() {
		return "debug";
	}
}
