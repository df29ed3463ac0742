package IxneFen;

import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;

/*
 * 
 * SoundManager Class
 * 
 */
public class SoundManager implements Runnable {
    public boolean musicEnabled = true;
    public boolean vibrationEnabled = true;
    private InputStream[] musicStreams = new InputStream[6];
    private Player[] musicPlayers = new Player[6];
    private int loopCount = 0;
    private int musicIndex = 0;
    private String[] musicName = { "Opening 1","Seeing Stage Map","GameOver","Jump","Sword Slash 2","operate" };

    public void run() {
        int track;
        int loops;

        // Take this request's track and loop count, and let playTrack return
        synchronized (this) {
            track = musicIndex;
            loops = loopCount;
            musicIndex = 0;
            notifyAll();
        }

        try {
            if (musicEnabled) {

                // The track is 1-based (1..6), so playTrack must pass a currentTrack in that
                // range. A player is created only once for each track and reused afterwards, and
                // only its own music data is opened for it.
                synchronized (musicPlayers) {
                    if (musicPlayers[track - 1] == null) {

                        musicStreams[track - 1] = getClass().getResourceAsStream(
                                "/sound/" + musicName[track - 1] + ".mid");
                        musicPlayers[track - 1] = Manager.createPlayer(musicStreams[track - 1],
                                "audio/midi");
                    }

                    // Apply parameters and start, unless the track is still playing, as its loop
                    // count can't be set while it is started
                    if (musicPlayers[track - 1].getState() != Player.STARTED) {
                        musicPlayers[track - 1].setLoopCount(loops);
                        musicPlayers[track - 1].start();
                    }
                }
            }

        } catch (Exception ex) {
            System.out.println(ex.toString());
        }
    }

    public void collectGarbage() {
        System.gc();
    }

    /**
     * Each call plays on a new thread, so playback setup does not block the caller. The call
     * returns once that thread has taken its track, so the next call can't change it first.
     */
    public synchronized void playTrack(int countOfLoops, int currentTrack) {
        loopCount = countOfLoops;
        musicIndex = currentTrack;

        new Thread(this).start();
        while (musicIndex != 0) {
            try {
                wait();
            } catch (InterruptedException ex) {
            }
        }
    }

    public void closeAll() {
        try {
            for (int i = 0; i < 6; i++) {
                if (musicPlayers[i] != null) {
                    // Closing each player frees its device resources. Setting the slot to null
                    // makes the next playTrack create a new player.
                    musicPlayers[i].close();
                    musicPlayers[i] = null;
                }
            }
        } catch (Exception ex) {
        }
    }

    public void setMusicEnabled(boolean active) {
        musicEnabled = active;
        saveSettings();
    }

    public void setVibrationEnabled(boolean active) {
        vibrationEnabled = active;
        saveSettings();
    }

    public boolean isMusicEnabled() {
        return musicEnabled;
    }

    public boolean isVibrationEnabled() {
        return vibrationEnabled;
    }

    public void update() {
    }

    public void vibrate(int vibrationTime) {
        try {
            GameAppMIDlet.display.vibrate(vibrationTime);
        } catch (Exception ex) {
            System.out.println(ex);
        }
    }

    public void loadSettings() {
        RecordStore rs = null;

        try {
            rs = RecordStore.openRecordStore("Game", true);

            // Record 1 holds one byte of flags: bit 2 is music and bit 1 is sound. If the record
            // is missing, the current defaults are saved instead.
            byte data[] = rs.getRecord(1);

            // Parse active melodies
            musicEnabled = ((((data[0] & 0x04) >> 2) & 0xFF) == 1);
            vibrationEnabled = ((((data[0] & 0x02) >> 1) & 0xFF) == 1);
            rs.closeRecordStore();
        } catch (InvalidRecordIDException ir) {
            try {
                rs.closeRecordStore();
            } catch (Exception notOpen) {
            }
            saveSettings();
        } catch (Exception ex) {
            System.out.println(ex.toString());
            try {
                rs.closeRecordStore();
            } catch (Exception notOpen) {
            }
        }

        rs = null;
    }

    public void saveSettings() {
        RecordStore rs = null;
        try {
            rs = RecordStore.openRecordStore("Game", true);

            // Clear information
            byte data[] = {0x00};

            // Add melody parameters
            if (musicEnabled) {
                data[0] |= 0x04;
            }

            // Add sound parameters
            if (vibrationEnabled) {
                data[0] |= 0x02;
            }

            // If the next record ID is greater than 1, record 1 already exists and is overwritten.
            // Otherwise the first record is added, and it becomes ID 1.
            if (rs.getNextRecordID() > 1) {
                rs.setRecord(1, data, 0, data.length);
            } else {
                rs.addRecord(data, 0, data.length);
            }

            rs.closeRecordStore();
        } catch (Exception ex) {
            System.out.println(ex.toString());
            try {
                rs.closeRecordStore();
            } catch (Exception notOpen) {
            }
        }

        rs = null;
    }
}
/* End of SoundManager class */
