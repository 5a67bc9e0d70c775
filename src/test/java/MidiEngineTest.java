import static org.junit.jupiter.api.Assertions.*;

import java.io.IOException;
import org.junit.jupiter.api.Test;

/** Runs in a JVM of its own, where nothing has loaded a tune yet. */
class MidiEngineTest {
	@Test
	void playAndStopDoNothingAfterAFailedLoad() {
		assertThrows(IOException.class, () -> MidiEngine.load("midis/none.mid"));
		MidiEngine.play(0);
		MidiEngine.play(1);
		MidiEngine.stop();
	}
}
