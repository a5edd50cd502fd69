import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

/**
 * Asks for the name and email sent with a score, then hands over to the country screen (menu
 * screenState 60). Holds the score of the last race and the player's details between screens.
 */
public final class SubmitForm extends Form implements CommandListener {

    FormulaFirestorm midlet;
    TextField nameField;
    TextField emailField;
    Command okCommand;
    String playerName;
    String email;
    String country;
    int score;
    boolean submitRequested;

    public SubmitForm(FormulaFirestorm aMidlet) {
        super("Submit Score");
        midlet = aMidlet;
        // The stored record is "name::email::country::", as the country screen saves it.
        String record = midlet.scoreStore.record;
        // For "Ann::a@b::India::" the separators are at 3, 8 and 15, giving "Ann", "a@b" and
        // "India".
        int nameEnd = record.indexOf("::");
        int emailEnd = record.indexOf("::", nameEnd + 2);
        int countryEnd = record.indexOf("::", emailEnd + 2);
        // If any separator is missing, including for the empty record, all three fields stay null
        // and both text fields start empty.
        if (nameEnd != -1 && emailEnd != -1 && countryEnd != -1) {
            playerName = record.substring(0, nameEnd);
            email = record.substring(nameEnd + 2, emailEnd);
            country = record.substring(emailEnd + 2, countryEnd);
        }
        nameField = new TextField("Name", playerName, 30, TextField.ANY);
        emailField = new TextField("Email", email, 60, TextField.EMAILADDR);
        okCommand = new Command("OK", Command.OK, 1);
        append(nameField);
        append(emailField);
        addCommand(okCommand);
        setCommandListener(this);
    }

    public void commandAction(Command aCommand, Displayable aDisplayable) {
        if (aCommand == okCommand) {
            playerName = nameField.getString();
            email = emailField.getString();
            // OK only collects name and email; the country and the request come from menu screen
            // 60.
            midlet.menu.screenState = 60;
            midlet.display.setCurrent(midlet.menu);
        }
    }

    /**
     * Takes the last race's score and puts it among the top scores in order. The lowest drops
     * out, and a score that only ties the lowest is not kept.
     */
    final void updateScores() {
        score = midlet.gameCanvas.score;
        int[] topScores = midlet.scoreStore.topScores;
        // Strict > puts a new score below any equal score. Example: {50,40,30,20,10} with 45
        // becomes {50,45,40,30,20}.
        for (int i = 0; i < topScores.length; i++) {
            if (score > topScores[i]) {
                // Shifts the rest down one place, overwriting the last entry.
                System.arraycopy(topScores, i, topScores, i + 1, topScores.length - i - 1);
                topScores[i] = score;
                return;
            }
        }
    }
}
