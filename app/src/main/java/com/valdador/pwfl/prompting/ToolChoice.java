package com.valdador.pwfl.prompting;

/**
 * How the LLM may pick among the tools of a request.
 */
public enum ToolChoice {
    AUTO
}
