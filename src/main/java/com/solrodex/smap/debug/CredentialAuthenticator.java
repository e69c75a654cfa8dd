/*
 * Supplies the same fixed user name and password for every authentication request made to the
 * default authenticator; NetworkHelper installs it before an authenticated download.
 */
package com.solrodex.smap.debug;

import java.net.Authenticator;
import java.net.PasswordAuthentication;

class CredentialAuthenticator extends Authenticator
{

	final NetworkHelper owner;

	CredentialAuthenticator(NetworkHelper networkhelper)
	{
		super();
		owner = networkhelper;
	}

	@Override
	protected PasswordAuthentication getPasswordAuthentication()
	{
		return new PasswordAuthentication("YOUR_USERNAME", "YOUR_PASSWORD".toCharArray());
	}
}
