/*
 * Replacement of the mail server GMailSender sends crash reports to (smtp.mail.example:25): SMTP with
 * AUTH LOGIN (any account), each message kept as <dir>/<n>.eml. JDK only.
 */
package notesserver;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

final class Smtp {
	private Smtp() {
	}

	static void start(InetAddress address, int port, Path dir) {
		try {
			Files.createDirectories(dir);
			ServerSocket ss = new ServerSocket(port, 16, address);
			Thread t = new Thread(() -> {
				while (true) {
					try {
						Socket s = ss.accept();
						new Thread(() -> session(s, dir)).start();
					} catch (IOException e) {
						return;
					}
				}
			});
			t.setDaemon(true);
			t.start();
		} catch (IOException e) {
			System.out.println("no mail server: " + e);
		}
	}

	private static void session(Socket s, Path dir) {
		try (s; BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.ISO_8859_1));
				Writer out = new OutputStreamWriter(s.getOutputStream(), StandardCharsets.ISO_8859_1)) {
			reply(out, "220 smtp.mail.example");
			String line;
			while ((line = in.readLine()) != null) {
				// Apart from EHLO, AUTH LOGIN, DATA and QUIT, every command, MAIL and RCPT
				// included, gets 250 and is not kept; SMTP answers 500 to commands it does not
				// know.
				String cmd = line.toUpperCase();
				if (cmd.startsWith("EHLO")) reply(out, "250-smtp.mail.example\r\n250 AUTH LOGIN");
				else if (cmd.startsWith("AUTH LOGIN")) {
					for (int i = cmd.trim().split(" +").length; i < 4; i++) {
						// Challenges go out empty rather than as the usual base64 username and
						// password prompts, and each answer is read and dropped.
						reply(out, "334 ");
						in.readLine();
					}
					reply(out, "235 ok");
				} else if (cmd.startsWith("DATA")) {
					reply(out, "354 end with .");
					StringBuilder b = new StringBuilder();
					while ((line = in.readLine()) != null && !line.equals(".")) {
						b.append(line.startsWith(".") ? line.substring(1) : line).append("\r\n");
					}
					keep(dir, b.toString().getBytes(StandardCharsets.ISO_8859_1));
					reply(out, "250 kept");
				} else if (cmd.startsWith("QUIT")) {
					reply(out, "221 bye");
					return;
				} else reply(out, "250 ok");
			}
		} catch (IOException e) {
			// client went away
		}
	}

	private static synchronized void keep(Path dir, byte[] message) throws IOException {
		try (var files = Files.list(dir)) {
			Files.write(dir.resolve((files.count() + 1) + ".eml"), message);
		}
	}

	private static void reply(Writer out, String line) throws IOException {
		out.write(line + "\r\n");
		out.flush();
	}
}
