/*
 * Supplies fixed connection settings for one remote server: host, port, user and log directory as
 * plain values, and a password, passphrase and token held only in encrypted form. The constructor
 * sets every field, including the Encryptor built from a fixed key and salt. Each encrypted getter
 * decrypts its stored text again on every call and keeps no plain copy in this class. Decryption
 * failures therefore reach the caller as GeneralSecurityException when a getter is called, not at
 * construction.
 */
package nl.oblano.application.data;

import java.security.GeneralSecurityException;

import nl.oblano.util.Encryptor;

/**
 * This class provides the access to the server configuration.
 *
 */
public final class ServerConfig {

    private final String host;
    private final int port;
    private final String user;
    private final String logDirectory;
    private final String password;
    private final String passphrase;
    private final String token;
    /**
     * Shared by the three encrypted getters; it is created once in the constructor.
     */
    private final Encryptor cipher;

    /**
     * Declares Exception, so every caller must handle it even though all values are fixed.
     */
    public ServerConfig() throws Exception {
        host = "server.example";
        port = 22;
        user = "appuser";
        logDirectory = "/home/appuser/logdump";
        // Kept as encrypted text; only getPassword turns it back into characters.
        password = "cJ8tQzZWPVCj7uLI2GXcgQ==:K9B6yUt5NbOuNrg/aviGHQ==";
        passphrase = "FcnkyNZ0T7mnqE77zgrXCA==:ytWlSshad2yh2b1qLhJGACEcuaL4ktdUD1dViCYj/Yp3LtctHCmDUM8t2L6Y0d7uPtgnVRA5FvpowU9QNHi8ODujbw21opANnqMEIzr99mIXYhcR/3Qr0DGg8nOj0yjFqihQW18+u4LCjFS0vNJ2l6aawwJmDiQWox635m3cHY9Mcu9s823cG4LTyhKhBxeFMDRqpx8/XldEQMoCnSyqo3h8B3XQIor7rRNSt05Lfj0gPHYKZeeMCVb4X4mEDNzLmP4dEKnfr2fQzf43Fbur8By5HB2kjDHCY6I4ucEQFm5rKe4SgB8QMUk6w81IZa+aU6WkYUekhOMmRK24AzXFqsUppWSIXvja1cAXNwtBmXOypFpMPA8Zo8vpA0D+sVKBqUGqWAgjj/qW3+rqIzJsrt1wz+JSSbog6CDClFDtruhXocT1EinWK85z8LDjPt3zt3kzhEbGISc/9mfMcDz2BJgPz7QA7wPzTWE19IIXluqgj6DFWzDIgpGsc/2LFnNVl2mYoyUVuZBdNQ3LyNLjmA==";
        token = "hWcXDH9fmXrUYi/8jeUyPQ==:arqWX6nOceOcL1HN/q1qkkxvZfe/mppIn+ePM0FpclHIPm17WEjWRd8SS/kbqUgIjqFfPcBGqGhgxwaB3SGD8QHpXXPw8/XCWOpevJu5ZwPnGVVu+3WrlbHTpko5vHrS/zWMngEPPVHAevE8fo8Cpuc3tKDVReEXZ+BtKqWTp7r3QOLitjFYzQWhNM51d6SQjoX21OlRtHxyeoc9ZfNCPXLU3LgSTctjVJUjppKtuc9saKXx1QUee/4kN+Xj9/anIWkYV89HXl5SNL+mAOsMKhNbh6IRM5T9I3m9DQj314go9m2qWthLFZXAYBUdeBEloFhTx+0TYJIpe4jd0xX3X6PBA/3Vgw0ikxOdDgRXNoom/EWgqCeVtOIMLW9PzBsIW0yHwplrEvOa6lEQPh5FwMzabJ4ABX5b6iLUHmRPwILwD3zETlK3yXnkOt8vfShxi7qm+1ZfLjfdm/qgbx160cIwSunf7e0cfD7qmyw1ympGJXnOdjczAq9wNFemuc5bPy7EW5jL3F4kB9R0iqBF3oFwGarYOLmEnuR2RD6qhvF4bDbqLjqruf2tx5jMC9YK4nulis+4ibg3sGsGP4AHuNuBW+WMEkG1MPk1zJzUwSrnrUvZ4vf4E6V9OuB29LLxxpTJQp/VdL4vBPb6Q6rBejemIY7kkebKbDR5GigFOApieJ95TPq0kF3nPAeaMLTY7GbHwKifa3NEe9vcn8+d1pJDviOkzJIC5jXkH8mbB7pXqSUQxRTwbK8M07qrcIn19l1+yYHf8gbxJaBvYElIX+kYe0sKKkdP7ZjyvMpemdq8YERyrfOtLQtKZfsRuQgUhQMf5p7VNzYL9RR/uTXaXpqPD2oN87x6uPpRQ6FQ9gsqvv4DzXKYvjuG7U9VYJaXLEIK+Zzc8zRIFP7I0Yy5cktwirlzOqXTZfNgkNceJmqWGtg7HwWl05uW5Si8aXx9jzyhPiT206NF1zXdmgEJIxUsU8Dsf4taIp3rG0CLdxrT86hY5DkoGpDXolBqSyokjIElsB4dOEykBu3yV0s1lgbZxgS1i105hxgsnh3IXq2SHM9n9izjMhfI6F/B3EvcySvHaBzHLC+owNsvkCWbcOku52/MyKreOuFn2ialHKV30qMs/F1pLGzNpNgkDHqRbWR0ScIpu2P9jCh2mD5/EoIrSD8QdgtEdGGuurMbzHMql8p/Cl1YhtZGxaKpiL9qk5i0PZLc8pG9O2IxICrTAxVZb2EZKDwML/8TZ3iiPJCDdWtEeXzA98q75byHjkU6Z/INjUPbR6nONJ7dn9ffEu8GwK0WxQFsxZI1l4wURiXx7OeoNuB4y8yoaR3wfSJiMjkvHhMh1/691KRH2F96UWUR4dr96uqjvTXzSv6kuzCaKGwZ/n9sff5rn9rczIuJzo1Yo9Qjd6tQdRw5VuUYbWxbOwteXUtiXYK6irbcROfwX1apvYjSgoDNWWD9mIfH/KVqgbOPA5hStGXjt0yLGSJWXk7hIkhG0YXReEfpYWuyhFlRpYBF8alZ4zGqTFsbPlIuv6NPXybaeWtyaloVcaio3VhXbaZV67JoAFUoz6Bw5I22Bu09OBG2vnPlTrILY2KRBA1iiq7+XcNUW9+lF5pLh6qpHXofYZUDtHUch3496KJmbcBZR2udxenx+qgJeU+b9W21ygzXZUevhh5p5Eb74e69upiBjbFtvq7kUT+9u0XL61Z/iXVjNovtK5MtWpi10KqVKwy2RlYAFR1iN+Ow5zgB/nLh7nT43u6+oN6cc81f7FC3Tm0SZiBpz8cLKyk9CPFV71NtZ27O8N/lsmF9XSRGkw2qZuVJTzG/eUEEXXyF9tb3jmfzLrXygb/MkWGM+zDJmeyAGfu+RN4Lo1l/G0aIw/KrONRb1JUJQ56mUc8Uq8Osb2XeSeLGtX73tWjqD2I50I+xiJdw3K0zn4RPniPLF36fseEe5wSAH3XhSi9Y3TzyfQHX3+rB4d/a9FnxMNs/mUu639vesP40Hxi8ijZk1kI7Cpa0ZP2o2QTl7afzXMQ4Fd4nKy0rdtLKv9qD3Xk+znxJNsHAuW6OaF9LYCGjNBLxIO4VqdKx9UInTXy5F5x2879llrpb3hx3jvDVY0vSZGbD8il2sHyPOhvDB53XC4jwfoU0adgsBQaYBYSPii14uPG/7Vqe2kq+Q4uLYyrpQKR7nKxcMN+fS7MbKYx7lv7vUynRAkEEUp5MYbz7MPTQ0joZEj3Xm8uiABE1UnRNR5f/13PlRonvP0Oa/J+7rXrPNZ+dIt2QE3a0YMjM6CEHGwzRxWX8oy7Ari20sf5KfNS7qfedLE8W6w==";
        // The key is passed as a char array and the salt as bytes in the platform default charset,
        // because getBytes() is called without a charset.
        cipher = new Encryptor("KEY_PLACEHOLDER".toCharArray(), "SALT_PLACEHOLDER".getBytes());
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    public String getUser() {
        return user;
    }

    public String getLogDirectory() {
        return logDirectory;
    }

    /**
     * Decrypts on each call and converts the result to a char array, while the passphrase and
     * token are returned as Strings.
     */
    public char[] getPassword() throws GeneralSecurityException {
        return cipher.decrypt(password).toCharArray();
    }

    public String getPassphrase() throws GeneralSecurityException {
        return cipher.decrypt(passphrase);
    }

    public String getToken() throws GeneralSecurityException {
        return cipher.decrypt(token);
    }

}
