package com.valdador.pwfl.workflow.process;

import org.springframework.stereotype.Service;

/**
 * The process service that callers take while an engine transaction runs: the engine's processes
 * are read and changed the same way within it.
 */
@Service("sharkProcessService")
public class SharkProcessServiceImpl extends ProcessServiceImpl {

}
