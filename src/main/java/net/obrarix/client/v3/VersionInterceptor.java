/*
 * Adds a fixed version header to each request that passes through a RestTemplate, then passes the
 * request on unchanged.
 */
package net.obrarix.client.v3;

import java.io.IOException;

public class VersionInterceptor
    implements org.springframework.http.client.ClientHttpRequestInterceptor
{

    public VersionInterceptor()
    {
    }

    // Adds the "version" header to every outgoing request.
    @Override
    public final org.springframework.http.client.ClientHttpResponse intercept(org.springframework.http.HttpRequest request, byte[] body, org.springframework.http.client.ClientHttpRequestExecution execution) throws IOException
    {
        // add appends rather than replaces, so a request that already has a version header ends up
        // with two values.
        request.getHeaders().add("version", "7009");
        return execution.execute(request, body);
    }
}
