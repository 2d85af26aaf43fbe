package com.zenlanor.stub;

/** The stand-in's areas, each registering its paths on the server. */
final class Areas {
	static void register(StubServer server) {
		ShowApi.register(server);
		Passport.register(server);
		Pay.register(server);
		StatsCollector.register(server);
		MediaArea.register(server);
		ShopArea.register(server);
		QQ.register(server);
		Push.register(server);
		PushMessages.register(server);
		ShowUserApi.register(server);
		Gifts.register(server);
		Pictures.register(server);
		ShowRoom.register(server);
	}
}
