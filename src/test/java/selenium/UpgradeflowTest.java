/*
 * Integration tests that start LoansPortal.java as a separate JVM on a fixed local port once for
 * the class, wait until it accepts connections, and point portal.url at it. Each test sends
 * System.out and System.err into a buffer, drives Upgradeflow in a real Chrome, then checks what
 * was printed. Any test that changes portal.url must set it back, because the property is JVM-wide
 * and shared by the tests that follow.
 */
package selenium;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.Socket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.openqa.selenium.NoSuchElementException;
import org.openqa.selenium.chrome.ChromeDriver;

/** Runs the flow against the loans portal stand-in in stubs/. */
public class UpgradeflowTest
{
	static final int PORT = 8917;
	static Process portal;
	/**
	 * Kept so that restore can put the real streams back after each test.
	 */
	final PrintStream console = System.out, errors = System.err;
	/**
	 * JUnit 4 creates a new instance for each test, so each buffer holds only one test's output.
	 */
	final ByteArrayOutputStream printed = new ByteArrayOutputStream();

	@BeforeClass
	public static void startPortal() throws Exception
	{
		// inheritIO passes the portal's output to the real console at process level, so it never
		// reaches the captured buffer.
		portal = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/LoansPortal.java", "" + PORT).inheritIO().start();
		System.setProperty("portal.url", "http://127.0.0.1:" + PORT);
		System.setProperty("webdriver.chrome.driver", "/usr/bin/chromedriver");
		// Tries is checked only after a failed connect, so there are at most 101 attempts and 100
		// sleeps of 200 ms, about 20 s, before the last connection error is rethrown.
		for (int tries = 0; ; tries++)
		{
			try (Socket socket = new Socket("127.0.0.1", PORT))
			{
				break;
			}
			catch (Exception e)
			{
				if (tries == 100) throw e;
				Thread.sleep(200);
			}
		}
	}

	@AfterClass
	public static void stopPortal()
	{
		portal.destroy();
	}

	@Before
	public void capture()
	{
		System.setOut(new PrintStream(printed, true));
		// Stack traces printed to stderr land in the same buffer, which lets tests search it for
		// exception names.
		System.setErr(System.out);
	}

	@After
	public void restore()
	{
		System.setOut(console);
		System.setErr(errors);
		// Runs even when the test fails, so the captured output is still shown.
		console.print(printed);
	}

	@Test
	public void signingBackInShowsTheSameOffer()
	{
		Upgradeflow.main(new String[0]);
		String output = printed.toString();
		// Passing the output as the message puts everything printed into the failure report.
		assertFalse(output, output.contains("NoSuchElementException"));
		// The portal's rate page formats a loan amount of 5000 with $%,.0f as $5,000.
		assertTrue(output, output.contains("$5,000"));
		assertTrue(output, output.contains("loan amount match"));
		assertTrue(output, output.contains("payment match"));
		assertTrue(output, output.contains("Term match"));
	}

	@Test
	public void browserIsClosedWhenAStepFails()
	{
		Upgradeflow flow = new Upgradeflow();
		// Every path the portal does not know gives a 404 page that says only Not found, so the
		// first lookup of a form element is expected to throw.
		System.setProperty("portal.url", "http://127.0.0.1:" + PORT + "/missing");
		try
		{
			flow.invokebrowser();
			// The catch below takes only NoSuchElementException, so the AssertionError from fail
			// is not swallowed.
			fail();
		}
		catch (NoSuchElementException expected)
		{
		}
		finally
		{
			System.setProperty("portal.url", "http://127.0.0.1:" + PORT);
		}
		// A quit RemoteWebDriver reports a null session id, so this checks that the failed step
		// still closed Chrome.
		assertNull(((ChromeDriver) flow.driver).getSessionId());
	}

	@Test
	public void newerApplicationIsReportedAsMismatch() throws Exception
	{
		Upgradeflow flow = new Upgradeflow();
		flow.driver = new ChromeDriver();
		flow.driver.manage().timeouts().implicitlyWait(30, TimeUnit.SECONDS);
		flow.checkyourrate();
		flow.basicinformation();
		// Posting a second offer for the same username replaces the stored loan amount with 7000.
		// The term stays at 36 months but the payment changes, which gives the mismatches asserted
		// below.
		HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + PORT + "/phone/offer"))
			.header("Content-Type", "application/x-www-form-urlencoded")
			.POST(HttpRequest.BodyPublishers.ofString("desiredAmount=7000&username=test.user%40mail.example&password=PASSWORD_PLACEHOLDER"))
			.build(), HttpResponse.BodyHandlers.discarding());
		flow.captureinformation();
		flow.driver.quit();
		String output = printed.toString();
		assertTrue(output, output.contains("loan amount mismatch"));
		assertTrue(output, output.contains("Payment mismatch"));
		assertTrue(output, output.contains("Term match"));
	}
}
