package zalmeno.dsd.core.http;

import zalmeno.dsd.core.Constants;

/**
 * A null token string marks it invalid.
 */
public class Token
{
	public static final String HEADER = "Authorization";

	public static Token invalidToken()
	{
		return new Token(null);
	}

	private String token;

	public Token(String tk)
	{
		this.token = tk;
	}

	/**
	 * Example: a raw token "abc" gives the header value "Bearer abc".
	 */
	public String getToken()
	{
		return Constants.BEARER_AUTH_ID.concat(" ").concat(token);
	}

	// Decides which response code invalid the token: in this case only 401
	public void invalidate(int resp_code)
	{
		if (resp_code == 401)
		{
			token = null;
		}
	}

	public boolean isValid()
	{
		return token != null;
	}
}
