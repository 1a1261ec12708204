package com.lc.ibps;

import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.context.SpringBootTest.WebEnvironment;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.test.context.ActiveProfiles;
import org.springframework.test.context.junit4.SpringRunner;

@RunWith(SpringRunner.class)
@SpringBootTest(webEnvironment = WebEnvironment.RANDOM_PORT)
@ActiveProfiles("test")
public class ZuulApplicationTests {
	private static final AtomicInteger backendRequests = new AtomicInteger();
	private static HttpServer backend;

	@Autowired
	private TestRestTemplate rest;

	@BeforeClass
	public static void startBackend() throws Exception {
		backend = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		backend.createContext("/", exchange -> {
			backendRequests.incrementAndGet();
			byte[] body = (exchange.getRequestMethod() + " " + exchange.getRequestURI() + " "
					+ exchange.getRequestHeaders().getFirst("X-Authorization-gateway")).getBytes("UTF-8");
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		backend.start();
		System.setProperty("ibps-platform-provider.ribbon.listOfServers", "localhost:" + backend.getAddress().getPort());
		try (ServerSocket free = new ServerSocket(0)) {
			System.setProperty("ibps-report-provider.ribbon.listOfServers", "localhost:" + free.getLocalPort());
		}
	}

	@AfterClass
	public static void stopBackend() {
		backend.stop(0);
	}

	private ResponseEntity<String> call(HttpMethod method, String url, String... headers) {
		HttpHeaders httpHeaders = new HttpHeaders();
		for (int i = 0; i < headers.length; i += 2) {
			httpHeaders.add(headers[i], headers[i + 1]);
		}
		return rest.exchange(url, method, new HttpEntity<Void>(httpHeaders), String.class);
	}

	@Test
	public void routesToServiceMarkedByGateway() {
		ResponseEntity<String> response = call(HttpMethod.GET, "/platform/a?b=1", "X-Authorization-access_token", "t");
		assertEquals(200, response.getStatusCodeValue());
		assertEquals("GET /a?b=1 Y", response.getBody());
	}
}
