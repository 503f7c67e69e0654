package com.valdador.pwfl.workflow.activity;

import org.springframework.stereotype.Service;

/**
 * The activity service that callers take while an engine transaction runs: the engine's
 * activities are read and changed the same way within it.
 */
@Service("sharkActivityService")
public class SharkActivityServiceImpl extends ActivityServiceImpl {

}
