#!/bin/sh
# Dashboard printing's screenshot command, started by ScreenshotCreatorProcess in the plug-in's
# shell/ folder as: create-screenshot.sh WIDTH HEIGHT URL OUTPUTFILE BROWSER AUTHURL ERRORFILE
# (the same values are in the environment under those names; AUTHURL holds a session id, so it is
# left empty in the arguments). It runs SwtScreenshotCreatorCommand with the jars of the plug-in's
# lib/, under xvfb-run when no display is set, the auth URL in its environment only, and exits with
# the command's code: 0 when the PNG is written; otherwise it also writes the reason to ERRORFILE.
WIDTH=${1:-$WIDTH} HEIGHT=${2:-$HEIGHT} URL=${3:-$URL} OUTPUTFILE=${4:-$OUTPUTFILE}
BROWSER=${5:-$BROWSER} AUTHURL=${6:-$AUTHURL} ERRORFILE=${7:-$ERRORFILE}
export AUTHURL
cd "$(dirname "$0")/.." || exit 1
set -- "${JAVA_HOME:+$JAVA_HOME/bin/}java" -cp "lib/*" \
  org.pentaho.dashboards.content.printing.SwtScreenshotCreatorCommand width "$WIDTH" height "$HEIGHT" \
  url "$URL" outputfile "$OUTPUTFILE" browser "$BROWSER"
if [ -z "$DISPLAY" ]; then
  set -- xvfb-run -a -s "-screen 0 1920x1200x24" "$@"
fi
"$@"
code=$?
if [ $code -ne 0 ] && [ -n "$ERRORFILE" ]; then
  echo "The screenshot command ended with exit code $code" > "$ERRORFILE"
fi
exit $code
