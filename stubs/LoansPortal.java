// Stand-in for the loans portal that selenium.Upgradeflow drives: the rate funnel, the rate page,
// sign-out and login, with accounts kept in memory. Start: java stubs/LoansPortal.java [port]
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * One handler serves every path: it decodes the URL-encoded request body into a map, then picks a
 * page by method and path. The funnel carries desiredAmount and loanPurpose forward as hidden
 * fields, so the offer post can store the password and amount under the username and render the
 * rate page. A later login with a matching password renders that page again from the stored
 * amount. Any other route gets a 404 page.
 */
public class LoansPortal
{
	static final int TERM_MONTHS = 36;
	static final double APR = 9.99;
	static final String[] BORROWER_FIELDS = {"borrowerFirstName", "borrowerLastName", "borrowerStreet", "borrowerCity",
		"borrowerState", "borrowerDateOfBirth", "borrowerZipCode", "borrowerIncome", "borrowerAdditionalIncome", "username"};
	static final String LOGIN = "%s<form method='post' action='/portal/login'><input name='username'>"
		+ "<input type='password' name='password'><button type='submit'>Sign In</button></form>";
	// username -> {password, loan amount of the latest application}
	static final Map<String, String[]> accounts = new HashMap<>();

	public static void main(String[] args) throws IOException
	{
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", LoansPortal::handle);
		server.start();
	}

	static void handle(HttpExchange exchange) throws IOException
	{
		Map<String, String> form = new HashMap<>();
		for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&"))
		{
			String[] nameValue = pair.split("=", 2);
			form.put(nameValue[0], URLDecoder.decode(nameValue.length > 1 ? nameValue[1] : "", StandardCharsets.UTF_8));
		}
		String page;
		switch (exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath())
		{
			case "GET /phone/nonDMFunnel":
				page = "<form method='post' action='/phone/basicInformation'><input name='desiredAmount'>"
					+ "<select class='sc-dVhcbM iHtznt' name='loanPurpose'><option value='DEBT_CONSOLIDATION'>Debt consolidation</option>"
					+ "<option value='HOME_IMPROVEMENT'>Home improvement</option><option value='OTHER'>Other</option></select>"
					+ "<button type='submit'>Check your rate</button></form>";
				break;
			case "POST /phone/basicInformation":
				page = "<form method='post' action='/phone/offer'><div>Individual</div>";
				for (String name : BORROWER_FIELDS)
				{
					page += "<input name='" + name + "'>";
				}
				page += String.format("<input type='password' name='password'><input type='hidden' name='desiredAmount' value='%s'>"
					+ "<input type='hidden' name='loanPurpose' value='%s'><label><input type='checkbox' name='consent' required>"
					+ "<div class='sc-kPVwWT sc-kfGgVZ ghCrQD'>I agree to the terms</div></label><button type='submit'>Submit</button></form>",
					escape(form.get("desiredAmount")), escape(form.get("loanPurpose")));
				break;
			case "POST /phone/offer":
				accounts.put(form.get("username"), new String[] {form.get("password"), form.get("desiredAmount")});
				page = ratePage(form.get("desiredAmount"));
				break;
			case "GET /portal/signout":
				page = "<p>You are signed out.</p><a href='/portal/login'>Sign In</a>";
				break;
			case "GET /portal/login":
				page = String.format(LOGIN, "");
				break;
			case "POST /portal/login":
				String[] account = accounts.get(form.get("username"));
				page = account != null && account[0].equals(form.get("password")) ? ratePage(account[1])
					: String.format(LOGIN, "<p>Unknown username or wrong password</p>");
				break;
			default:
				page = "Not found";
		}
		byte[] body = ("<!DOCTYPE html><html><head><style>#menu,#menu~nav{display:none}#menu:checked~nav{display:block}</style>"
			+ "</head><body>" + page + "</body></html>").getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
		exchange.sendResponseHeaders(page.equals("Not found") ? 404 : 200, body.length);
		exchange.getResponseBody().write(body);
		exchange.close();
	}

	static String escape(String text)
	{
		return text.replace("&", "&amp;").replace("'", "&#39;").replace("<", "&lt;");
	}

	static String ratePage(String desiredAmount)
	{
		double amount = Double.parseDouble(desiredAmount.replaceAll("[$,]", ""));
		double monthlyRate = APR / 1200;
		double payment = amount * monthlyRate / (1 - Math.pow(1 + monthlyRate, -TERM_MONTHS));
		return String.format(Locale.US, "<div id='root'><div class='layout__wrap'><main class='container-fluid layout__main layout-default'>"
			+ "<div><header class='header header--collapsed'><div class='header-nav'><label for='menu'>Menu</label>"
			+ "<input type='checkbox' id='menu'><nav><a href='/portal/signout'>Sign Out</a></nav></div></header>"
			+ "<div>Your Loan Amount</div><span class='sc-chPdSV VlhWk'>$%,.0f</span>"
			+ "<p>Monthly payment <span data-auto='defaultMonthlyPayment'>$%,.2f</span></p>"
			+ "<div class='section--sm'>%d months at %.2f%% APR</div></div></main></div></div>", amount, payment, TERM_MONTHS, APR);
	}
}
