import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import javax.sound.midi.InvalidMidiDataException;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.MidiUnavailableException;
import javax.sound.midi.Sequence;
import javax.sound.midi.Sequencer;

/**
 * Background music: tunes are numbered in the order they are loaded, and one plays at a time,
 * looping.
 */
public class MidiEngine {
	private static final ArrayList<Sequence> tunes = new ArrayList<Sequence>();
	private static Sequencer sequencer;	// null until the default sequencer opened

	// Reads a Standard MIDI File from the classpath and opens the sequencer on first use.
	public static synchronized void load(String path)
			throws MidiUnavailableException, InvalidMidiDataException, IOException {
		URL url = MidiEngine.class.getResource(path);
		if (url == null) throw new IOException(path + " not found");
		tunes.add(MidiSystem.getSequence(url));
		if (sequencer == null) {
			Sequencer s = MidiSystem.getSequencer();
			s.open();
			sequencer = s;
		}
	}

	// Plays tune i from its start in place of whatever plays; does nothing without a sequencer.
	public static synchronized void play(int i) {
		if (sequencer == null || i < 0 || i >= tunes.size()) return;
		sequencer.stop();
		try {
			sequencer.setSequence(tunes.get(i));
		} catch (InvalidMidiDataException e) {
			e.printStackTrace();
			return;
		}
		sequencer.setTickPosition(0);
		sequencer.setLoopCount(Sequencer.LOOP_CONTINUOUSLY);
		sequencer.start();
	}

	public static synchronized void stop() {
		if (sequencer != null) sequencer.stop();
	}
}
