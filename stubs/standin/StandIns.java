// Starts both stand-ins, the help desk server and Microsoft Teams, on fixed localhost ports for the example.
package standin;

public class StandIns {

	/**
	 * Arguments: the help desk port (default 18080) and the Teams port (default 18090).
	 */
	public static void main(String[] args) throws Exception {
		HelpDeskServer helpDesk = HelpDeskServer.start(args.length > 0 ? Integer.parseInt(args[0]) : 18080);
		TeamsServer teams = TeamsServer.start(args.length > 1 ? Integer.parseInt(args[1]) : 18090);
		System.out.println("Help desk stand-in: " + helpDesk.url() + " (technician key " + helpDesk.key() + ")");
		System.out.println("Teams stand-in:     Graph " + teams.baseUrl() + ", token " + teams.tokenUrl() + " (code " + teams.data("code") + ")");
		System.out.println("Press Ctrl+C to stop.");
		Thread.currentThread().join();
	}
}
