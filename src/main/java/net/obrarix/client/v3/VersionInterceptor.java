package net.obrarix.client.v3;

import java.io.IOException;

/**
 * Interceptor that tags each request with a fixed version value before passing it down the chain.
 */
public class VersionInterceptor
    implements org.springframework.http.a.h
{

    public VersionInterceptor()
    {
    }

    // Adds the "version" header to every outgoing request.
    @Override
    public final org.springframework.http.a.i a(org.springframework.http.h request, byte[] body, org.springframework.http.a.f execution) throws IOException
    {
        // The header is added before execution.a so it is part of the request actually sent.
        request.b().b("version", "7009");
        return execution.a(request, body);
    }
}
