<!DOCTYPE html>
<html>
<head><title>Login</title></head>
<body>
<p class="message">${(rsp.msg)!}</p>
<form id="login" action="login.action" method="post">
	<input type="hidden" id="modulus" value="${Application["secure.publicKey"]}"/>
	<input type="hidden" id="exponent" value="${Application["secure.exponent"]}"/>
	<label>User <input name="username"/></label>
	<label>Password <input type="password" name="password"/></label>
	<button type="submit">Login</button>
</form>
<script>
// raw RSA over the reversed text, as SecurityHelper.decryptFromJs expects; hex of even length
document.getElementById('login').onsubmit = function () {
	var field = this.password, n = BigInt('0x' + document.getElementById('modulus').value);
	var e = BigInt('0x' + document.getElementById('exponent').value), r = 1n, hex = '0x';
	new TextEncoder().encode(field.value.split('').reverse().join('')).forEach(function (b) {
		hex += (b < 16 ? '0' : '') + b.toString(16);
	});
	for (var b = BigInt(hex) % n; e > 0n; e >>= 1n, b = b * b % n) {
		if (e & 1n) r = r * b % n;
	}
	hex = r.toString(16);
	field.value = (hex.length % 2 ? '0' : '') + hex;
};
</script>
</body>
</html>
