package com.adventnet.me.opmanager.service.tpiservice;

import java.io.IOException;
import java.io.UncheckedIOException;

import standin.TeamsServer;

/**
 * The one Teams stand-in of the test JVM, started before MSTeamsAPIHandler reads its Graph URL.
 */
public final class TeamsStandin {

	public static final TeamsServer SERVER = start();

	private static TeamsServer start() {
		try {
			TeamsServer server = TeamsServer.start(0);
			System.setProperty("tpi.msteams.graph.url", server.baseUrl());
			return server;
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
