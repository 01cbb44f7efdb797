package de.torletec.zepsynch.xml;

import de.torletec.zepsynch.request.types.RequestHeader;
import de.torletec.zepsynch.service.NetworkService;
import de.torletec.zepsynch.settings.ZepSynchSettings;

import org.apache.commons.codec.binary.Hex;
import org.apache.commons.codec.digest.DigestUtils;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root
public abstract class XmlRequest
{
	@Element(name="header", required=true)
	public RequestHeader header = new RequestHeader();

	protected XmlRequest()
	{
		init();
	}

	private void init()
	{
		header.zepkunde = ZepSynchSettings.get().getZepName();
		header.version = getRequestVersion();
		header.api = ZepSynchSettings.get().getAppApiLevel();
		header.debug = ZepSynchSettings.get().isPhpDebug() ? 1 : 0;
	}

	private void setPassword(String password)
	{
		header.pwd = new String(Hex.encodeHex(DigestUtils.md5(password)));
	}
	
	/** Every sub class must have a request name */
	protected abstract String getRequestName();
	
	/** Usually request version is 1 */
	protected int getRequestVersion()
	{
		return 1;
	}

	public abstract <T extends XmlResponse> Class<T> getResponseType();

	protected String getAction()
	{
		return getRequestName();
	}
	
	
	/** Is called when server could not successfully respond
	 * @param response the response data
	 * @param content the parsed response, if any
	 * @param error is the server error
	 */
	public void onFailure(NetworkService.ResponseData response, XmlResponse content, Throwable error)
	{
		if(error != null) error.printStackTrace();
	}

	/** Is called when server successfully responded */
	public void onSuccess(XmlResponse xmlResponse)
	{

	}
}
