/*
 * Stand-in for the embedded VM's native HTTP stack behind com.dratelio.net.www.http.HttpClient: this
 * host has none, so no native connection is ever made (connectHttp gives no handle) and there is
 * no native HTTPS; HttpClient then uses its own socket path, as its comments describe.
 */
package evm.natives;

public final class com_dratelio_net_www_http_HttpClient {
    private com_dratelio_net_www_http_HttpClient() {}

    public static int connectHttp(Object client, String host, int port) { return 0; }

    public static boolean supportsHttpsInner() { return false; }
}
