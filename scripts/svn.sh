#!/bin/bash
# Creates the Subversion repository named by src/main/resources/scm_config.properties
# (svn://localhost/testcenter) and serves it with Debian's svnserve on localhost:3690.
set -e
ROOT=${TC_SVN_ROOT:-$HOME/.testcenter-svn}
command -v svnserve >/dev/null || { sudo apt-get install -y subversion || apt-get install -y subversion; }
if [ ! -d "$ROOT/testcenter" ]; then
	mkdir -p "$ROOT"
	svnadmin create "$ROOT/testcenter"
	printf '[general]\nanon-access = write\nauth-access = write\npassword-db = passwd\n' > "$ROOT/testcenter/conf/svnserve.conf"
	printf '[users]\ntestcenter = testcenter\n' > "$ROOT/testcenter/conf/passwd"
fi
pgrep -x svnserve >/dev/null || svnserve -d --listen-host localhost -r "$ROOT"
