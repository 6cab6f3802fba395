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
# the port, not the process name, tells: a test's own svnserve may still be ending
listening() { (exec 3<>/dev/tcp/127.0.0.1/3690) 2>/dev/null; }
listening || svnserve -d --listen-host 127.0.0.1 -r "$ROOT"
for i in $(seq 50); do listening && exit 0; sleep 0.1; done
exit 1
