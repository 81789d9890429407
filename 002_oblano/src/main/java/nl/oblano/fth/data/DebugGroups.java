/*
 * Holds one on/off debug switch per logging group and maps those switches onto per-class log
 * levels. The constructor registers every Item as an option that starts cleared. Callers toggle
 * options through the inherited OptionSet methods and then call applyLogLevels, which reads the
 * current switches and pushes a level to each class in the matching group. A change only reaches
 * the loggers on the next applyLogLevels call.
 */
package nl.oblano.fth.data;

import com.enterprisedt.net.ftp.FTPClient;
import com.enterprisedt.net.ftp.FTPControlSocket;
import com.enterprisedt.net.ftp.FTPFileFactory;
import com.enterprisedt.net.ftp.FileTransferClient;
import com.enterprisedt.net.ftp.UnixFileParser;

import nl.oblano.application.data.OptionSet;
import nl.oblano.application.logging.LoggingSetup;
import nl.oblano.fth.MainWindow;
import nl.oblano.fth.browser.action.FileActionListener;
import nl.oblano.fth.browser.action.FileMover;
import nl.oblano.fth.browser.action.RemoteFileTransferHandler;
import nl.oblano.fth.browser.action.RemoteTablePanel;
import nl.oblano.fth.browser.popup.BrowserActionListener;
import nl.oblano.fth.browser.popup.FileManager;
import nl.oblano.fth.browser.popup.FileTransferHandler;
import nl.oblano.fth.remote.AbstractSftpHandler;
import nl.oblano.fth.remote.ConnectionFactory;
import nl.oblano.fth.remote.RemoteConnection;
import nl.oblano.fth.remote.RemoteSessionManager;
import nl.oblano.fth.remote.TransferListener;

import org.slf4j.event.Level;

/**
 * Debug groups.
 */
public final class DebugGroups extends OptionSet<DebugGroups.Item> {

    public enum Item {
        LOCAL, REMOTE, TRANSFER, FTP, MISCELLANEOUS
    }

    public DebugGroups() {
        Item[] items = Item.class.getEnumConstants();
        for (Item item : items) {
            addOption(item, false);
        }
    }

    public void applyLogLevels() {

        final Item[] items = Item.class.getEnumConstants();
        for (final Item item : items) {

            Level level;
            // A cleared switch sets INFO rather than leaving the level untouched, so turning a
            // group off also undoes an earlier DEBUG setting.
            if (isSet(item)) {
                level = Level.DEBUG;
            } else {
                level = Level.INFO;
            }

            // Each case lists the classes whose loggers a group controls. The FTP group targets
            // classes of the external com.enterprisedt FTP library rather than this program's own.
            // A class only follows a switch once it is listed here.
            switch (item) {
                case LOCAL:
                    LoggingSetup.setClassLogLevel(BrowserActionListener.class, level);
                    LoggingSetup.setClassLogLevel(FileTransferHandler.class, level);
                    LoggingSetup.setClassLogLevel(FileManager.class, level);
                    break;
                case REMOTE:
                    LoggingSetup.setClassLogLevel(FileActionListener.class, level);
                    LoggingSetup.setClassLogLevel(RemoteFileTransferHandler.class, level);
                    LoggingSetup.setClassLogLevel(FileMover.class, level);
                    LoggingSetup.setClassLogLevel(RemoteTablePanel.class, level);
                    break;
                case TRANSFER:
                    LoggingSetup.setClassLogLevel(RemoteConnection.class, level);
                    LoggingSetup.setClassLogLevel(ConnectionFactory.class, level);
                    LoggingSetup.setClassLogLevel(TransferListener.class, level);
                    LoggingSetup.setClassLogLevel(AbstractSftpHandler.class, level);
                    LoggingSetup.setClassLogLevel(RemoteSessionManager.class, level);
                    break;
                case FTP:
                    LoggingSetup.setClassLogLevel(FileTransferClient.class, level);
                    LoggingSetup.setClassLogLevel(FTPClient.class, level);
                    LoggingSetup.setClassLogLevel(FTPControlSocket.class, level);
                    LoggingSetup.setClassLogLevel(FTPFileFactory.class, level);
                    LoggingSetup.setClassLogLevel(UnixFileParser.class, level);
                    break;
                case MISCELLANEOUS:
                    LoggingSetup.setClassLogLevel(MainWindow.class, level);
                    break;
            }
        }

    }

}
