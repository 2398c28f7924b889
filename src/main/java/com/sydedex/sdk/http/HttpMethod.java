/*
 * Chooses which request execute builds: a GET with no body or a form-encoded POST.
 */
package com.sydedex.sdk.http;

public enum HttpMethod {
	GET, POST;
}
