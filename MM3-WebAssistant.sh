#!/bin/sh
# Starts the MM3-WebAssistant with the java of JAVA_HOME, else the java on the PATH.
if [ -n "$JAVA_HOME" ]; then
  JAVA="$JAVA_HOME/bin/java"
else
  JAVA=java
fi
exec "$JAVA" -jar "$(dirname "$0")/MM3-WebAssistant.jar" "$@"
