package com.dorrito.pos.office.service;

import com.dorrito.pos.office.agent.service.AgentApplozicInitService;

/**
 * The chat init service that LoginActivity starts for office staff. Its work is the agent
 * variant's: the same chat login, the same contact-list path and token header, the same push setup.
 */
public class ApplozicInitService extends AgentApplozicInitService {
}
