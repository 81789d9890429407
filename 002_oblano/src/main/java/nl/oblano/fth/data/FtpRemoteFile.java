package nl.oblano.fth.data;

import com.enterprisedt.net.ftp.FTPFile;

/**
 * Remote file of an FTP listing.
 */
public final class FtpRemoteFile implements RemoteFile {

    private final FTPFile file;

    public FtpRemoteFile(final FTPFile file) {
        this.file = file;
    }

    /**
     * Returns the listing entry; FtpHandler completes its permissions and time from the details
     * reply.
     * @return the listing entry
     */
    public FTPFile getFile() {
        return file;
    }

    @Override
    public String getPath() {
        return file.getPath();
    }

    @Override
    public String getName() {
        return file.getName();
    }

    @Override
    public boolean isFile() {
        return file.isFile();
    }

    @Override
    public boolean isDirectory() {
        return file.isDir();
    }

    @Override
    public boolean isLink() {
        return file.isLink();
    }

    @Override
    public long getSize() {
        return file.size();
    }

    /**
     * Zero when the listing gave no time.
     */
    @Override
    public long getLastModifiedTime() {
        if(file.lastModified() == null) {
            return 0;
        }
        return file.lastModified().getTime();
    }

    @Override
    public String getOwner() {
        return file.getOwner();
    }

    @Override
    public String getGroup() {
        return file.getGroup();
    }

    @Override
    public String getPermissions() {
        return file.getPermissions();
    }

    @Override
    public String toString() {
        return getPath();
    }

}
