/*
 * Boots the gateway on a random port under the test profile and checks routing, token and IP
 * filtering, rate limiting, the fallback for a down service and CORS over real HTTP. A JDK
 * HttpServer serves as the platform service's backend and echoes what it receives, while the
 * report service is pointed at a port that was free and then released, so nothing answers there. A
 * shared request counter lets refusal tests prove that a rejected call never reached the backend.
 * Ribbon server lists are set as system properties in startBackend, which runs once before the
 * tests.
 */
package com.lc.ibps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.lc.ibps.api.base.constants.StateEnum;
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
	/**
	 * Counts every request the backend handles; static because the static handler updates it and
	 * it must span all test instances.
	 */
	private static final AtomicInteger backendRequests = new AtomicInteger();
	private static HttpServer backend;

	@Autowired
	private TestRestTemplate rest;

	@BeforeClass
	public static void startBackend() throws Exception {
		// Port 0 lets the OS pick a free port, read back below for the server list.
		backend = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		backend.createContext("/", exchange -> {
			backendRequests.incrementAndGet();
			// Body is method, URI and gateway header, so "GET /a?b=1 Y" shows the /platform prefix
			// stripped, the query kept and the header set to Y.
			byte[] body = (exchange.getRequestMethod() + " " + exchange.getRequestURI() + " "
					+ exchange.getRequestHeaders().getFirst("X-Authorization-gateway")).getBytes("UTF-8");
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		backend.start();
		System.setProperty("ibps-platform-provider.ribbon.listOfServers", "localhost:" + backend.getAddress().getPort());
		// The socket closes on leaving this block, so the report service's only server is a port
		// left unbound, which drives the unavailable-service fallback.
		try (ServerSocket free = new ServerSocket(0)) {
			System.setProperty("ibps-report-provider.ribbon.listOfServers", "localhost:" + free.getLocalPort());
		}
	}

	@AfterClass
	public static void stopBackend() {
		// Stop delay 0 shuts the backend down without waiting for open exchanges.
		backend.stop(0);
	}

	/**
	 * Expects HTTP 401 for every refusal, including IP refusals, plus the given state in the JSON
	 * body and an unchanged backend counter.
	 */
	private void assertRefused(StateEnum state, String url, String... headers) throws Exception {
		int before = backendRequests.get();
		ResponseEntity<String> response = call(HttpMethod.GET, url, headers);
		assertEquals(401, response.getStatusCodeValue());
		assertEquals(state.getCode(), new ObjectMapper().readTree(response.getBody()).get("state").asInt());
		assertEquals(before, backendRequests.get());
	}

	private ResponseEntity<String> call(HttpMethod method, String url, String... headers) {
		HttpHeaders httpHeaders = new HttpHeaders();
		// Headers come as name, value pairs; an odd count throws ArrayIndexOutOfBoundsException on
		// the last name.
		for (int i = 0; i < headers.length; i += 2) {
			httpHeaders.add(headers[i], headers[i + 1]);
		}
		// TestRestTemplate returns error statuses as responses instead of throwing, which lets
		// callers assert 401, 403 and 429.
		return rest.exchange(url, method, new HttpEntity<Void>(httpHeaders), String.class);
	}

	@Test
	public void routesToServiceMarkedByGateway() {
		ResponseEntity<String> response = call(HttpMethod.GET, "/platform/a?b=1", "X-Authorization-access_token", "t");
		assertEquals(200, response.getStatusCodeValue());
		assertEquals("GET /a?b=1 Y", response.getBody());
	}

	@Test
	public void refusesRequestWithoutToken() throws Exception {
		assertRefused(StateEnum.ILLEGAL_TOKEN, "/platform/a");
		// A blank header value together with an empty access_token query parameter still counts as
		// no token.
		assertRefused(StateEnum.ILLEGAL_TOKEN, "/platform/a?access_token=", "X-Authorization-access_token", " ");
		// A non-empty access_token query parameter is accepted even when the header is blank, and
		// the query reaches the backend unchanged.
		assertEquals("GET /a?access_token=t Y",
				call(HttpMethod.GET, "/platform/a?access_token=t", "X-Authorization-access_token", " ").getBody());
	}

	@Test
	public void refusesBlackListedIpEvenWithToken() throws Exception {
		assertRefused(StateEnum.ILLEGAL_IP, "/platform/a", "X-Authorization-access_token", "t",
				"X-Forwarded-For", "192.0.2.1, 127.0.0.1");
	}

	@Test
	public void refusesIpOutsideWhiteList() throws Exception {
		assertRefused(StateEnum.ILLEGAL_IP, "/platform/a", "X-Authorization-access_token", "t",
				"X-Forwarded-For", "192.0.2.2");
	}

	@Test
	public void answersForServiceThatIsDown() throws Exception {
		ResponseEntity<String> response = call(HttpMethod.GET, "/report/a", "X-Authorization-access_token", "t");
		assertEquals(200, response.getStatusCodeValue());
		// The fallback answers with HTTP 200 and a UTF-8 JSON body rather than an error status.
		assertEquals("application/json;charset=UTF-8", response.getHeaders().getContentType().toString());
		JsonNode result = new ObjectMapper().readTree(response.getBody());
		assertEquals(StateEnum.UNAVAILABLE_SERVICE.getCode(), result.get("state").asInt());
		// The actual cause is the assertion message, so a mismatch shows what was returned.
		assertTrue(result.get("cause").asText(), result.get("cause").asText().startsWith("服务【ibps-report-provider】不可用，"));
	}

	@Test
	public void limitsRatePerMethod() {
		int before = backendRequests.get();
		// Two GETs pass and the third gets 429, and only the two passing calls reach the backend.
		assertEquals(200, call(HttpMethod.GET, "/limited/a", "X-Authorization-access_token", "t").getStatusCodeValue());
		assertEquals(200, call(HttpMethod.GET, "/limited/a", "X-Authorization-access_token", "t").getStatusCodeValue());
		assertEquals(429, call(HttpMethod.GET, "/limited/a", "X-Authorization-access_token", "t").getStatusCodeValue());
		assertEquals(before + 2, backendRequests.get());
		// A POST after the GET limit is hit still passes, so the limit is counted per HTTP method.
		assertEquals("POST /a Y", call(HttpMethod.POST, "/limited/a", "X-Authorization-access_token", "t").getBody());
	}

	@Test
	public void answersCorsPreflight() {
		ResponseEntity<String> response = call(HttpMethod.OPTIONS, "/platform/a", "Origin", "http://client.test",
				"Access-Control-Request-Method", "POST");
		// A preflight from an allowed origin gets that origin echoed in
		// Access-Control-Allow-Origin.
		assertEquals("http://client.test", response.getHeaders().getAccessControlAllowOrigin());

		response = call(HttpMethod.OPTIONS, "/platform/a", "Origin", "http://other.test",
				"Access-Control-Request-Method", "POST");
		// Any other origin gets 403 and no allow-origin header.
		assertEquals(403, response.getStatusCodeValue());
		assertEquals(null, response.getHeaders().getAccessControlAllowOrigin());
	}
}
