/*
 * Drives a Chrome browser through a loan rate-check funnel, fills the applicant form, reads the
 * offer figures, signs out, logs back in through the portal login and prints whether the same
 * figures appear there. The shared driver field is created in invokebrowser, which then calls
 * checkyourrate, basicinformation and captureinformation in that order; each step relies on the
 * page the previous one left open. Results are only printed to standard output and nothing is
 * asserted.
 */
package selenium;

import java.util.concurrent.TimeUnit;

import org.openqa.selenium.By;
import org.openqa.selenium.WebDriver;
import org.openqa.selenium.WebElement;
import org.openqa.selenium.chrome.ChromeDriver;

public class Upgradeflow
{
	WebDriver driver;

	public void invokebrowser()
	{
		
		
		// An existing webdriver.chrome.driver value given on the command line is kept; the
		// hard-coded path is used only when none is set. ChromeDriver reads this property to find
		// its executable.
		System.setProperty("webdriver.chrome.driver", System.getProperty("webdriver.chrome.driver", "D:\\selenium-java-2.53.1\\chromedriver_win32\\chromedriver.exe"));
		driver= new ChromeDriver();
		driver.manage().deleteAllCookies();
		driver.manage().window().maximize();
		// With the implicit wait, each findElement polls for up to 30 seconds before throwing,
		// which also covers the page transitions between steps.
		driver.manage().timeouts().implicitlyWait(30, TimeUnit.SECONDS);
		driver.manage().timeouts().pageLoadTimeout(30, TimeUnit.SECONDS);
		// The finally block quits the browser even when a step throws, and the exception still
		// reaches main.
		try
		{
			checkyourrate();
			basicinformation();
			captureinformation();
		}
		finally
		{
			driver.quit();
		}
		

	}

	public void checkyourrate()
	{
		
		// The base address comes from the portal.url system property, falling back to the default.
		driver.get(System.getProperty("portal.url", "https://www.loans-portal.example") + "/phone/nonDMFunnel");
		driver.findElement(By.xpath("//input[@name='desiredAmount']")).sendKeys("5000");
		driver.findElement(By.xpath("//select[@class='sc-dVhcbM iHtznt']")).click();
		driver.findElement(By.xpath("//option[@value='HOME_IMPROVEMENT']")).click();
		driver.findElement(By.xpath("//option[@value='HOME_IMPROVEMENT']")).click();
		driver.findElement(By.xpath("//button[@type='submit']")).click();
	}

	
	public void basicinformation()
	{
		//Application Selection
		driver.findElement(By.xpath("//div[contains(text(),'Individual')]")).isEnabled();
		// These fields are on the page reached by the submit in checkyourrate.
		driver.findElement(By.xpath("//input[@name='borrowerFirstName']")).sendKeys("Testfirst");
		driver.findElement(By.xpath("//input[@name='borrowerLastName']")).sendKeys("Testlast");
		driver.findElement(By.xpath("//input[@name='borrowerStreet']")).sendKeys("100 Sample Street");
		driver.findElement(By.xpath("//input[@name='borrowerCity']")).sendKeys("Sampletown");
		driver.findElement(By.xpath("//input[@name='borrowerState']")).sendKeys("VA");
		driver.findElement(By.xpath("//input[@name='borrowerDateOfBirth']")).sendKeys("01/01/1980");
		driver.findElement(By.xpath("//input[@name='borrowerZipCode']")).sendKeys("12345");
		driver.findElement(By.xpath("//input[@name='borrowerIncome']")).sendKeys("$45000");
		driver.findElement(By.xpath("//input[@name='borrowerAdditionalIncome']")).sendKeys("$55000");
		driver.findElement(By.xpath("//input[@name='username']")).sendKeys("test.user@mail.example");
		driver.findElement(By.xpath("//input[@name='password']")).sendKeys("PASSWORD_PLACEHOLDER");
		// An @class= match compares the whole attribute string, so any change to the class list
		// stops this element from being found.
		driver.findElement(By.xpath("//div[@class='sc-kPVwWT sc-kfGgVZ ghCrQD']")).click();
		driver.findElement(By.xpath("//button[@type='submit']")).click();
	}


	public void captureinformation()
	{
		// The figures shown right after the form is submitted become the "Act" values for the
		// later comparison.
		WebElement ActYourLoanAmount = driver.findElement(By.xpath("//div[contains(text(),'Your Loan Amount')]"));
		System.out.println(ActYourLoanAmount.getText());
		WebElement ActLoanAmount = driver.findElement(By.xpath("//span[@class='sc-chPdSV VlhWk']"));
		System.out.println(ActLoanAmount.getText());
		WebElement ActMonthlyPayment = driver.findElement(By.xpath("//span[@data-auto='defaultMonthlyPayment']"));
		System.out.println("MonthlyPayment is"+ActMonthlyPayment.getText());	
		WebElement ActTermInAPR = driver.findElement(By.xpath("//div[@class='section--sm']"));
		System.out.println(ActTermInAPR.getText());
		// keep the texts, the elements go stale once the page changes
		String ActLoanAmountText = ActLoanAmount.getText();
		String ActMonthlyPaymentText = ActMonthlyPayment.getText();
		String ActTermInAPRText = ActTermInAPR.getText();

		// A failed sign-out is printed and skipped, so the login and comparison still run.
		try
		{
			// The header menu label is clicked first so that the Sign Out link is shown.
			driver.findElement(By.xpath("//body/div[@id='root']/div[@class='layout__wrap']/main[@class='container-fluid layout__main layout-default']/div/header[@class='header header--collapsed']/div[@class='header-nav']/label[1]")).click();
			driver.findElement(By.xpath("//a[contains(text(),'Sign Out')]")).click();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

	
	// These are the same username and password entered in basicinformation.
	driver.get(System.getProperty("portal.url", "https://www.loans-portal.example") + "/portal/login");  
	driver.findElement(By.xpath("//input[@name='username']")).sendKeys("test.user@mail.example");
	driver.findElement(By.xpath("//input[@name='password']")).sendKeys("PASSWORD_PLACEHOLDER");
	driver.findElement(By.xpath("//button[@type='submit']")).click();
	WebElement ExpYourLoanAmount = driver.findElement(By.xpath("//div[contains(text(),'Your Loan Amount')]"));
	System.out.println(ExpYourLoanAmount.getText());
	WebElement ExpLoanAmount = driver.findElement(By.xpath("//span[@class='sc-chPdSV VlhWk']"));
	System.out.println(ExpLoanAmount.getText());
	WebElement ExpMonthlyPayment = driver.findElement(By.xpath("//span[@data-auto='defaultMonthlyPayment']"));
	System.out.println("MonthlyPayment is"+ExpMonthlyPayment.getText());	
	WebElement ExpTermInAPR = driver.findElement(By.xpath("//div[@class='section--sm']"));
	System.out.println(ExpTermInAPR.getText());
	
	// The comparison is exact text equality, so "$5,000" against "$5000" would print a mismatch.
	if(ExpLoanAmount.getText().equals(ActLoanAmountText))
	{
	   System.out.println("loan amount match");
    }
	else
	{
	System.out.println("loan amount mismatch");	
	}


   if(ExpMonthlyPayment.getText().equals(ActMonthlyPaymentText))
   {
	 System.out.println("payment match");
   }
   else
   {
   System.out.println("Payment mismatch");	
   }
   
   // The whole text of the section--sm block is compared, not just the term.
   if(ActTermInAPRText.equals(ExpTermInAPR.getText()))
   {
	   System.out.println("Term match");
   }
   else
   {
	   System.out.println("Term mismatch");
   }
     
   }   

public static void main(String[] args) 
{
	// No command-line arguments are read; all settings come from system properties.
	Upgradeflow myOBJ = new Upgradeflow();
	myOBJ.invokebrowser();
     

}

}
