package com.calvenia.datacenter.repository;

/** Owner of the agent requests; the screens build those requests themselves. */
public final class AgentRepository {
    private static volatile AgentRepository instance;

    private AgentRepository() {
    }

    public static AgentRepository getInstance() {
        if (instance == null) {
            synchronized (AgentRepository.class) {
                if (instance == null) {
                    instance = new AgentRepository();
                }
            }
        }
        return instance;
    }
}
